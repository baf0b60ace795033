package dev.aek.shootingstardemo.magic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * A skill set: a list of skills and a server-side caster over a {@code BiPredicate<ServerPlayer, S>}.
 * Reuse it for any magic item by swapping the skills and the caster. Registered skills get stable indices across
 * every set in registration order, so one packet format serves all of them.
 */
public final class SkillSet {

    private static final List<SkillSet> SETS = new ArrayList<>();
    private static final List<Skill> ALL = new ArrayList<>();
    /**
     * Identity maps: skills match by reference, so two skills that compare equal still count as
     * different.
     */
    private static final Map<Skill, SkillSet> OWNER = new IdentityHashMap<>();
    private static final Map<Skill, Integer> INDEX = new IdentityHashMap<>();

    public final Identifier id;
    public final int accent;
    public final List<Skill> skills;

    private final BiPredicate<ServerPlayer, Skill> caster;

    private SkillSet(Identifier id, int accent, List<Skill> skills, BiPredicate<ServerPlayer, Skill> caster) {
        this.id = id;
        this.accent = accent;
        this.skills = skills;
        this.caster = caster;
    }

    /** Registers a set and gives its skills global indices; a skill may belong to only one set. */
    public static <S extends Skill> SkillSet register(Identifier id, int accent, S[] skills,
                                                     BiPredicate<ServerPlayer, S> caster) {
        // The cast back to S holds as long as the caster only sees skills owned by this set, which
        // Casting ensures through of().
        SkillSet set = new SkillSet(id, accent, List.of(skills),
                (player, skill) -> caster.test(player, (S) skill));
        for (Skill skill : set.skills) {
            // Also catches the same skill listed twice in one array.
            if (OWNER.putIfAbsent(skill, set) != null) {
                throw new IllegalStateException("Skill " + skill.id() + " already belongs to a set");
            }
            // The index is the skill's position across all sets: after a first set of 4, the next
            // set's skills start at 4.
            INDEX.put(skill, ALL.size());
            ALL.add(skill);
        }
        SETS.add(set);
        return set;
    }

    public static List<SkillSet> all() {
        return Collections.unmodifiableList(SETS);
    }

    public static int skillCount() {
        return ALL.size();
    }

    /** Null for indices outside every registered set. */
    public static Skill byIndex(int index) {
        // Indices from the network are checked here; out of range gives null and the cast is
        // skipped.
        return index >= 0 && index < ALL.size() ? ALL.get(index) : null;
    }

    public static int indexOf(Skill skill) {
        // An unregistered skill has no entry, and unboxing that null throws NullPointerException.
        return INDEX.get(skill);
    }

    public static SkillSet of(Skill skill) {
        return OWNER.get(skill);
    }

    /** Runs the caster. Returns whether the skill took effect. */
    boolean cast(ServerPlayer player, Skill skill) {
        return caster.test(player, skill);
    }

    public Identifier art(Skill skill) {
        // For example, set id demo:fire and skill nova give demo:skill/fire/nova.
        return Identifier.fromNamespaceAndPath(id.getNamespace(),
                "skill/" + id.getPath() + "/" + skill.id());
    }

    public String keyName(Skill skill) {
        return "key." + id.getNamespace() + "." + id.getPath() + "." + skill.id();
    }

    public Component description(Skill skill) {
        return Component.translatable("skill." + id.getNamespace() + "." + id.getPath()
                + "." + skill.id() + ".desc");
    }
}
