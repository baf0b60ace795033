package dev.aek.shootingstardemo.client.magic;

import dev.aek.shootingstardemo.ShootingStarDemo;
import dev.aek.shootingstardemo.magic.MagicItem;
import dev.aek.shootingstardemo.magic.Skill;
import dev.aek.shootingstardemo.magic.SkillSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * Draws the void. The menu is built each frame as a list of {@link WhiteSpaceView.Plate}s, each one
 * projected onto a sphere and drawn through its own matrix, farthest first, so painter's order is
 * depth order. The same list answers hit tests and aiming.
 */
final class WhiteSpaceRenderer {

    /** Plate kinds. */
    static final int TITLE = 0, BUTTON = 1, LABEL = 2, PANEL = 3, NOTCH = 4, ROW = 5, INFO = 6, PILL = 7, RULE = 8, CREDIT = 9;

    private static final int TITLE_H = 30;
    private static final int RULE_PIECES = 14, RULE_PIECE = 22;
    private static final int COLUMN_X = -17, BUTTON_SIZE = 26, PITCH = 26, COLUMN_Y = -21;
    private static final int HANDLE_RED = 0xFF3348;
    private static final int LIST_X = 4, ROW_W = 156, ROW_H = 22, PANEL_CX = -99, PANEL_W = 120;
    private static final int INFO_W = 200;
    private static final float INFO_R = 1.62F;
    private static final float HOVER_LIFT = 0.10F, PRESS_PUSH = 0.04F, OPEN_LIFT = 0.05F, BACK_PUSH = 0.10F;
    private static final int PILL_W = 58, PILL_H = 16;
    private static final int TEXT_W = PANEL_W - 16;
    private static final int INFO_TEXT_W = INFO_W - 20;
    private static final int SHARD_COLS = 9, SHARD_ROWS = 6;

    /** The last frame's plate list, for {@link #plate}. */
    private static List<WhiteSpaceView.Plate> last = List.of();

    private WhiteSpaceRenderer() {
    }

    /** Forgets the last frame and the shatter. */
    static void reset() {
        // Clearing shards makes the next shatter cut new pieces for the current screen size and
        // impact.
        last = List.of();
        shards = null;
    }

    /**
     * Draws this frame. Builds the plate list, updates {@link WhiteSpace#hovered} from it, then draws
     * the backdrop, the plates far to near through {@link GuiGraphicsExtractor#pose()}, and finally
     * the reticle and the hint.
     */
    static void render(GuiGraphicsExtractor g, float partial) {
        int width = g.guiWidth(), height = g.guiHeight();
        float now = WhiteSpace.clock + partial;

        // Scales the void from the physical window height, so it keeps its size whatever the GUI scale.
        int window = Minecraft.getInstance().getWindow().getHeight();
        // tan(0.17°) / tan(35°) is the share of half the window that 0.17 degrees takes up when
        // half the height spans 35 degrees. For a 1080-pixel window: 540 * 0.002967 / 0.7002 ≈
        // 2.29.
        SaoUi.resolution(window * 0.5F * (float) (Math.tan(Math.toRadians(WhiteSpaceView.DEG))
                / Math.tan(Math.toRadians(35.0))));
        float[] v = WhiteSpace.view(partial);
        WhiteSpaceView view = new WhiteSpaceView(v[0], v[1], width, height);

        List<WhiteSpaceView.Plate> plates = build(view, now, partial);
        last = plates;

        // Outside input capture, hovered keeps its last value.
        if (WhiteSpace.capturesInput()) WhiteSpace.hovered = hit(plates, width, height);

        backdrop(g, width, height, now, partial);
        g.nextStratum();          // the plates draw above the backdrop

        Font font = Minecraft.getInstance().font;

        // Farthest first. Plates at the same depth keep the order the builder emits them in.
        List<WhiteSpaceView.Plate> order = new ArrayList<>(plates);
        // Nearest last, so nearer plates paint over farther ones. hit() sorts the other way.
        order.sort(Comparator.<WhiteSpaceView.Plate>comparingDouble(plate -> plate.dist).reversed());

        for (WhiteSpaceView.Plate p : order) {
            // Plates with no matrix, or nearly invisible ones, are skipped.
            if (p.m == null || p.alpha <= 0.004F) continue;
            g.pose().pushMatrix();
            g.pose().mul(p.m);
            switch (p.kind) {
                case TITLE -> drawGlyph(g, font, p);
                case BUTTON -> drawButton(g, p, now, partial);
                case LABEL -> drawLabel(g, font, p);
                case PANEL -> drawPanel(g, font, p);
                case NOTCH -> drawNotch(g, p);
                case ROW -> drawRow(g, font, p, now, partial);
                case INFO -> drawInfo(g, font, p, now, partial);
                case PILL -> drawPill(g, font, p, partial);
                case RULE -> drawRulePiece(g, p, now);
                case CREDIT -> drawCredit(g, font, p);
                default -> {
                }
            }
            g.pose().popMatrix();
        }

        g.nextStratum();          // the reticle and hint draw above the plates

        // The pointer is not a plate: it is drawn after everything so it can never be covered.
        drawReticle(g, width, height, now, partial);
        drawHint(g, font, width, height, now);
    }

    /** The id under the screen centre, nearest plate winning, or null. */
    static String pick(int width, int height, float partial) {
        float[] v = WhiteSpace.view(partial);
        WhiteSpaceView view = new WhiteSpaceView(v[0], v[1], width, height);
        // Builds a fresh list without replacing last, so plate() still reflects the drawn frame.
        return hit(build(view, WhiteSpace.clock + partial, partial), width, height);
    }

    /** The plate with this id from the last frame, or null. */
    static WhiteSpaceView.Plate plate(String id) {
        // Returns the first match in build order.
        for (WhiteSpaceView.Plate p : last) if (p.id.equals(id)) return p;
        return null;
    }

    /** The centre of the plate with this id in an unrotated view, or null if there is no such plate. */
    static Vector3f target(String id) {
        // A fixed view of 1000x562, no rotation, one tick ahead. The answer does not depend on
        // where the player is looking.
        WhiteSpaceView view = new WhiteSpaceView(0F, 0F, 1000, 562);
        List<WhiteSpaceView.Plate> plates = build(view, WhiteSpace.clock + 1F, 1F);
        for (WhiteSpaceView.Plate p : plates) {
            if (p.id.equals(id)) return new Vector3f(p.centre);
        }
        return null;
    }

    // ---------------------------------------------------------------- the plate list

    /** Builds every plate for this frame, in GUI pixels, and projects each one. */
    private static List<WhiteSpaceView.Plate> build(WhiteSpaceView view, float now, float partial) {
        Font font = Minecraft.getInstance().font;
        List<WhiteSpaceView.Plate> out = new ArrayList<>();

        WhiteSpace.State state = WhiteSpace.state;
        float since = now - WhiteSpace.stateAt;
        // fold runs 0..1 over 4 after WARP_OUT starts, and gone over 2 after SHATTER starts. Both
        // scale down every alpha.
        float fold = state == WhiteSpace.State.WARP_OUT ? clamp(since / 4F) : 0F;
        float gone = state == WhiteSpace.State.SHATTER ? clamp(since / 2F) : 0F;
        float ga = 1F - gone;
        // Every other layer dims while the inspector is open...
        float infoAmt = infoAmount(now);
        // With the pane fully open, everything else drops to 55% alpha.
        float dim = 1F - 0.45F * infoAmt;
        // ...and is pushed back a little.
        float push = 0.1F * infoAmt;
        float r = WhiteSpaceView.R;

        float[] extent = extent(font);
        float titleY = extent[0] + 22F;

        // ---- the title: every letter is its own plate, centred by its measured width. ----
        String s = SaoUi.spaced(Component.translatable("gui.shooting_star_demo.void.title").getString());
        float x = -font.width(SaoUi.title(s)) * 0.5F;
        // Steps by code point so a surrogate pair makes one plate. c counts chars, so the ids and
        // the stagger skip an index after such a pair.
        for (int c = 0, cp; c < s.length(); c += Character.charCount(cp)) {
            cp = s.codePointAt(c);
            Component glyph = SaoUi.title(new String(Character.toChars(cp)));
            int gw = font.width(glyph);
            // Spaces still advance x, but they make no plate.
            if (cp != ' ') {
                WhiteSpaceView.Plate letter = new WhiteSpaceView.Plate("title:" + c,
                        WhiteSpaceView.onSphere(x + gw * 0.5F, titleY, r), gw + 2, TITLE_H);
                letter.kind = TITLE;
                letter.ref = glyph;
                // Letter c starts at now = 7 + 0.35c and is fully in 3 later. For example, c = 4
                // runs from 8.4 to 11.4.
                letter.alpha = clamp((now - 7F - 0.35F * c) / 3F)
                        * ga * dim * (1F - fold);
                letter.lift(-push);
                out.add(letter);
            }
            x += gw;
        }

        // ---- the rule under the title, grown piece by piece ----
        float drawn = clamp((now - 6F) / 8F) * RULE_PIECES;
        for (int k = 0; k < RULE_PIECES && drawn > k; k++) {
            // Centres the row on x 0. Piece 0 is at (0.5 - 7) * 22 = -143 and piece 13 at +143.
            float cx = ((k + 0.5F) - RULE_PIECES / 2F) * RULE_PIECE;
            WhiteSpaceView.Plate piece = new WhiteSpaceView.Plate("rule:" + k,
                    WhiteSpaceView.onSphere(cx, titleY - 9F, r), RULE_PIECE, 6);
            piece.kind = RULE;
            piece.perspective = 1F;
            piece.index = k;
            piece.content = clamp(drawn - k);
            piece.alpha = 0.85F * ga * dim * (1F - fold);
            piece.lift(-push);
            out.add(piece);
        }

        // ---- the item buttons, one column ----
        int n = WhiteSpace.ITEMS.size();
        for (int i = 0; i < n; i++) {
            // Button i starts at now 8 + 0.6i and takes 5 to appear. It only takes hits once
            // appear passes 0.6.
            float appear = clamp((now - 8F - 0.6F * i) / 5F);
            if (appear <= 0F) continue;
            String id = "item:" + WhiteSpace.set(i).id.getPath();

            // The shrink starts from the bottom: the last button begins at since 0, and each
            // button above it begins 0.25 later.
            float shrink = state == WhiteSpace.State.WARP_OUT
                    ? clamp((since - (n - 1 - i) * 0.25F) / 2F) : 0F;
            float hov = WhiteSpace.spring(id, partial);

            WhiteSpaceView.Plate b = new WhiteSpaceView.Plate(id,
                    WhiteSpaceView.onSphere(COLUMN_X, top() - PITCH * i, r), BUTTON_SIZE, BUTTON_SIZE);
            b.kind = BUTTON;
            b.index = i;
            b.round = true;
            b.interactive = appear > 0.6F;
            // Grows from 0.4 to 1. easeOutBack overshoots about 10% on the way, so the button
            // briefly exceeds full size.
            float pop = Mth.lerp(easeOutBack(appear), 1F / 2.5F, 1F) * (1F - easeInCubic(shrink));
            b.sx = pop;
            b.sy = pop;
            b.alpha = clamp(appear * 3F) * ga * dim * (1F - shrink);
            // At appear 0 the button sits 0.25 back and rises into place as it appears. Hover and
            // gold raise it, and push and press sink it.
            b.lift(HOVER_LIFT * hov + OPEN_LIFT * goldness(i, now) - 0.25F * (1F - easeOutCubic(appear))
                    - push - press(id, now));
            out.add(b);

            // Every hover label shares the id "label", so plate("label") finds the first one
            // built.
            if (hov > 0.02F && i != WhiteSpace.open) {
                Component name = SaoUi.caption(WhiteSpace.STACKS.get(i).getHoverName());
                // 14 is the padding. The label's right edge sits at x -36, left of the column.
                int lw = font.width(name) + 14;
                WhiteSpaceView.Plate label = new WhiteSpaceView.Plate("label",
                        WhiteSpaceView.onSphere(-36F - lw * 0.5F,
                                top() - PITCH * i, r), lw, 14);
                label.kind = LABEL;
                label.ref = name;
                label.alpha = hov * ga;
                label.lift(HOVER_LIFT * hov + 0.06F);
                out.add(label);
            }
        }

        // ---- the panels, left of the column ----
        int open = WhiteSpace.open, prev = WhiteSpace.prev;
        // The previous panel folds away while the new one opens.
        if (prev >= 0 && prev != open && now - WhiteSpace.prevAt < 4F) {
            float k = 1F - clamp((now - WhiteSpace.prevAt) / 4F);
            panel(out, font, prev, k, k, ga * dim, push, fold, "panel:prev");
            rows(out, prev, null, k, ga * dim, push, fold, now, partial);
        }
        if (open >= 0) {
            // Unfolds from 1 to 7 after contentAt. The body fades in from 4 to 7.
            float u = clamp((now - WhiteSpace.contentAt - 1F) / 6F);
            panel(out, font, open, u, clamp((now - WhiteSpace.contentAt - 4F) / 3F),
                    ga * dim, push, fold, "panel");

            // The notch joining the open button to its panel.
            WhiteSpaceView.Plate notch = new WhiteSpaceView.Plate("notch",
                    WhiteSpaceView.onSphere(0F, top() - PITCH * open, r), 6, 10);
            notch.kind = NOTCH;
            notch.alpha = clamp((now - WhiteSpace.contentAt - 1F) / 3F) * ga * dim * (1F - fold);
            notch.lift(-push);
            out.add(notch);

            // With a non-null prefix the rows ignore retract, so -1 is never used.
            rows(out, open, "skill:", -1F, ga * dim, push, fold, now, partial);
        }

        // ---- the credit, at the foot of the void ----
        Component notice = credit();
        WhiteSpaceView.Plate credit = new WhiteSpaceView.Plate("credit",
                WhiteSpaceView.onSphere(0F, extent[1] - 18F, r), font.width(notice) + 16, 14);
        credit.kind = CREDIT;
        credit.ref = notice;
        // Fades in from now 19 to 25.
        credit.alpha = clamp((now - 13F - 6F) / 6F) * ga * dim * (1F - fold);
        credit.lift(-push);
        out.add(credit);

        // ---- the inspector: the closing one, then the open one ----
        if (WhiteSpace.closing != null) info(out, font, WhiteSpace.closing, now, ga, fold, partial);
        if (WhiteSpace.info != null) info(out, font, WhiteSpace.info, now, ga, fold, partial);

        // Projects last, once each plate's lift, scale and pivot are set.
        for (WhiteSpaceView.Plate p : out) view.project(p);
        return out;
    }

    /** The y of the top button in the column. */
    private static float top() {
        // Centres the column on COLUMN_Y, with y growing upward. For 3 items, top() is 5 and the
        // buttons sit at 5, -21 and -47.
        return COLUMN_Y + PITCH / 2F * (WhiteSpace.ITEMS.size() - 1);
    }

    /**
     * The vertical extent of the column and, when a panel is open, of that panel and its rows,
     * returned as {@code [top, bottom]}.
     */
    private static float[] extent(Font font) {
        int n = WhiteSpace.ITEMS.size();
        float hi = top() + BUTTON_SIZE / 2F, lo = top() - PITCH * (n - 1) - BUTTON_SIZE / 2F;
        int open = WhiteSpace.open;
        if (open >= 0) {
            int h = panelBody(null, font, open, 1F, 1F);
            float yOpen = top() - PITCH * open;
            // Same clamp as in panel(). It keeps the whole panel between -175 and 133. For
            // example, h = 150 limits the centre to -100..58.
            float yc = Mth.clamp(yOpen, -175F + h * 0.5F, 133F - h * 0.5F);
            int count = WhiteSpace.set(open).skills.size();
            // This clamp must stay the same as the one in rows(); if the two differ, the extent
            // used to place the title and credit no longer matches where the rows are drawn. The
            // bottom row never goes below -164: (ROW_H + 4) * (count - 1) is added to the floor
            // for the rows above it.
            float rowTop = Mth.clamp(yOpen + PITCH / 2F * (count - 1),
                    -164F + (ROW_H + 4) * (count - 1), 128F);
            hi = Math.max(hi, Math.max(yc + h * 0.5F, rowTop + ROW_H / 2F));
            lo = Math.min(lo, Math.min(yc - h * 0.5F, rowTop - (ROW_H + 4) * (count - 1) - ROW_H / 2F));
        }
        return new float[]{hi, lo};
    }

    /** The credit line, with the handle picked out in red. */
    private static Component credit() {
        String notice = ShootingStarDemo.DEMO_NOTICE;
        String handle = ShootingStarDemo.DEMO_HANDLE;
        // Only the first occurrence is coloured. If the handle is missing, the plain notice is
        // used.
        int at = notice.indexOf(handle);
        if (at < 0) return SaoUi.caption(notice);
        return SaoUi.caption(Component.literal(notice.substring(0, at))
                .append(Component.literal(handle).withColor(HANDLE_RED))
                .append(Component.literal(notice.substring(at + handle.length()))));
    }

    private static void drawCredit(GuiGraphicsExtractor g, Font font, WhiteSpaceView.Plate p) {
        Component notice = (Component) p.ref;
        if (p.alpha > 0.02F) {
            SaoUi.ruleSegment(g, 8, 0, p.w - 16, SaoUi.BORDER, 1F, p.alpha, 0);
            g.text(font, notice, (p.w - font.width(notice)) / 2, 4,
                    SaoUi.argb(p.alpha, SaoUi.INK_DIM), false);
        }
    }

    /**
     * One item's panel, left of the column, near its button. {@code unfold} opens it and
     * {@code content} fades its body in.
     */
    private static void panel(List<WhiteSpaceView.Plate> out, Font font, int item, float unfold, float content,
                              float alpha, float lift, float fold, String id) {
        // Nothing is added at zero unfold, so the panel can be neither drawn nor hit.
        if (unfold <= 0F) return;
        // Measured at full alpha and content, so the height does not change during the fade.
        int h = panelBody(null, font, item, 1F, 1F);
        float yOpen = top() - PITCH * item;
        float yc = Mth.clamp(yOpen, -175F + h * 0.5F, 133F - h * 0.5F);
        WhiteSpaceView.Plate p = new WhiteSpaceView.Plate(id,
                WhiteSpaceView.onSphere(PANEL_CX, yc, WhiteSpaceView.R), PANEL_W, h);
        p.kind = PANEL;
        p.index = item;
        p.pivotY = 0F;           // unfolds down from its top edge
        p.sy = easeOutCubic(unfold) * (1F - easeInCubic(fold));
        p.alpha = clamp(unfold * 3F) * alpha * (1F - fold);
        p.content = content * (1F - fold);
        p.lift(-lift);
        out.add(p);
    }

    /**
     * One row per skill of the item, right of the column.
     *
     * @param prefix id prefix for live rows, or {@code null} for the previous item's retracting rows,
     *               which use {@code retract} as their progress and are not interactive.
     */
    private static void rows(List<WhiteSpaceView.Plate> out, int item, String prefix, float retract,
                             float alpha, float lift, float fold, float now, float partial) {
        SkillSet set = WhiteSpace.set(item);
        int count = set.skills.size();
        float yOpen = top() - PITCH * item;
        // Same clamp as in extent(). With 4 skills the top row sits between -164 + 78 = -86 and
        // 128, so the bottom row, 78 lower, stays at -164 or above.
        float top = Mth.clamp(yOpen + PITCH / 2F * (count - 1),
                -164F + (ROW_H + 4) * (count - 1), 128F);
        for (int j = 0; j < count; j++) {
            Skill skill = set.skills.get(j);
            // Row j starts at contentAt + 2 + 0.8j and is full 5 later.
            float t = prefix == null
                    ? retract
                    : clamp((now - WhiteSpace.contentAt - 2F - 0.8F * j)
                            / 5F);
            if (t <= 0F) continue;

            // Retracting rows get a different prefix, so they never collide with live row ids or
            // with the hovered, pressed or denied id.
            String id = (prefix == null ? "skill.prev:" : prefix) + skill.id();
            WhiteSpaceView.Plate row = new WhiteSpaceView.Plate(id,
                    WhiteSpaceView.onSphere(LIST_X + ROW_W * 0.5F, top - PITCH * j, WhiteSpaceView.R), ROW_W, ROW_H);
            row.kind = ROW;
            row.index = item;
            row.ref = skill;
            row.pivotX = 0F;             // grows outward from its left edge
            row.sx = (0.3F + 0.7F * easeOutCubic(t)) * (1F - easeInCubic(fold));
            row.alpha = clamp(t * 2.5F) * alpha * (1F - fold);
            row.interactive = prefix != null && t > 0.6F;

            float hov = WhiteSpace.spring(id, partial);
            row.lift(HOVER_LIFT * hov - lift - press(id, now));

            // A denied row shakes.
            if (id.equals(WhiteSpace.denied)) {
                float d = now - WhiteSpace.deniedAt;
                // Swings ±3 at rate 2.6, with the amplitude falling linearly to 0 at d = 6.
                if (d < 6) row.shake = Mth.sin(d * 2.6F) * 3F * (1F - d / 6F);
            }
            out.add(row);
        }
    }

    // ------------------------------------------------------------------------- the inspector

    /**
     * The inspector pane, opening or closing: it flies from {@code inf.from} to its anchor, growing
     * from the size it started at, and carries its pill buttons with it.
     */
    private static void info(List<WhiteSpaceView.Plate> out, Font font, WhiteSpace.Info inf, float now,
                             float ga, float fold, float partial) {
        // Reference equality: a pane is opening only if it is the current WhiteSpace.info, and
        // anything else passed in is treated as closing.
        boolean opening = inf == WhiteSpace.info;
        // Opens over 8 time units and closes over 5. infoAmount uses the same spans, so keep the
        // two in step.
        float t = opening
                ? clamp((now - inf.openedAt) / WhiteSpace.INFO_OPEN_TICKS)
                : 1F - clamp((now - inf.closedAt) / WhiteSpace.INFO_CLOSE_TICKS);
        t *= 1F - fold;

        // Measured only (g is null), so the height is known before anything is drawn.
        int h = infoBody(null, font, inf, INFO_W, 1F, 0F, 0F);
        Vector3f anchor = WhiteSpaceView.onSphere(inf.x, inf.y, INFO_R);
        Vector3f centre = new Vector3f(inf.from)
                .lerp(anchor, opening ? easeOutBack(t) : easeOutCubic(t));

        WhiteSpaceView.Plate pane = new WhiteSpaceView.Plate(opening ? "info" : "info:closing", centre, INFO_W, h);
        pane.kind = INFO;
        pane.ref = inf;
        float k = easeOutCubic(t);
        // Starts at the size the pane came from. fromW 26 gives a start scale of 26 / 200 = 0.13.
        pane.sx = Mth.lerp(k, inf.fromW / (float) INFO_W, 1F);
        pane.sy = Mth.lerp(k, inf.fromH / (float) h, 1F);
        pane.alpha = clamp(t * 3F) * ga;
        // The body fades in from 5 to 8 after opening and is gone within 2 of closing.
        pane.content = opening ? clamp((now - inf.openedAt - 5F) / 3F)
                                            : clamp(1F - (now - inf.closedAt) / 2F);
        pane.content *= 1F - fold;
        pane.interactive = opening && t > 0.9F;
        out.add(pane);

        for (String id : pills(inf)) {
            // pill() returns null for any id it doesn't know, and at[0] would then throw. The ids
            // in pills() and the cases in pill() must stay in step.
            int[] at = pill(inf, id, h);
            float hov = opening ? WhiteSpace.spring(id, partial) : 0F;
            WhiteSpaceView.Plate b = new WhiteSpaceView.Plate(
                    opening ? id : id + ":closing", pane.point(at[0] + PILL_W * 0.5F, at[1] + PILL_H * 0.5F), PILL_W, PILL_H);
            b.kind = PILL;
            b.ref = inf;
            b.alpha = pane.alpha * pane.content;
            b.interactive = pane.interactive;
            float lift = 0.006F + 0.02F * hov - press(id, now);
            b.lift(lift);
            // The pill's sort distance is set from the pane's centre less a small margin and the
            // pill's own lift, so each pill ranks nearer than the pane it sits on.
            b.sortDist = pane.centre.distance(WhiteSpaceView.E0) - 0.005F - lift;
            out.add(b);
        }
    }

    /** How open the inspector currently is, 0..1; drives the dim and push of everything else. */
    private static float infoAmount(float now) {
        // Same spans as info(): 8 to open, 5 to close. The dim and push therefore track the pane
        // exactly.
        if (WhiteSpace.info != null) return clamp((now - WhiteSpace.info.openedAt) / WhiteSpace.INFO_OPEN_TICKS);
        if (WhiteSpace.closing != null) return 1F - clamp((now - WhiteSpace.closing.closedAt) / WhiteSpace.INFO_CLOSE_TICKS);
        return 0F;
    }

    /** The button's gold amount: rising while its panel is open, fading after it closes. */
    private static float goldness(int i, float now) {
        // Gold rises over 3 after goldAt and fades over 3 after prevAt.
        if (i == WhiteSpace.open) return clamp((now - WhiteSpace.goldAt) / 3F);
        if (i == WhiteSpace.prev) return 1F - clamp((now - WhiteSpace.prevAt) / 3F);
        return 0F;
    }

    /** The press dent on one plate: a brief sine of depth. */
    private static float press(String id, float now) {
        if (!id.equals(WhiteSpace.pressed)) return 0F;
        // Sinks to 0.04 at the midpoint (2 units) and is back at 0 by 4.
        return PRESS_PUSH * Mth.sin(Mth.PI * clamp((now - WhiteSpace.pressedAt) / 4F));
    }

    // ================================================================================ input

    /**
     * The id of the nearest interactive plate under the screen centre, or null. While the inspector
     * is open only it and its pills can be hit.
     */
    private static String hit(List<WhiteSpaceView.Plate> plates, float width, float height) {
        if (!WhiteSpace.capturesInput()) return null;
        List<WhiteSpaceView.Plate> order = new ArrayList<>(plates);
        // Nearest first, so the front plate wins an overlap.
        order.sort(Comparator.comparingDouble(plate -> plate.dist));

        boolean modal = WhiteSpace.info != null;
        for (WhiteSpaceView.Plate p : order) {
            // Plates below half alpha can't be hit, so nothing fading in or out catches a click.
            if (p.m == null || !p.interactive || p.alpha < 0.5F) continue;
            if (modal && p.kind != INFO && p.kind != PILL) continue;

            // The reticle is always at the screen centre.
            Vector2f local = p.local(width / 2F, height / 2F);
            if (!p.contains(local)) continue;

            // The inspector's body answers as one target.
            return p.kind == INFO ? "info" : p.id;
        }
        return null;
    }

    // ------------------------------------------------------------------ the inspector's pills

    private static String[] pills(WhiteSpace.Info inf) {
        return inf.skill != null
                ? new String[]{"info:setkey", "info:select", "info:close"}
                : new String[]{"info:close"};
    }

    /** The pill's top-left in GUI pixels, in the inspector's own space. */
    private static int[] pill(WhiteSpace.Info inf, String id, int h) {
        // Pills sit 10 above the pane's bottom edge. This matches the 16 + 10 that infoBody
        // reserves at its end.
        int y = h - PILL_H - 10;
        return inf.skill == null
                ? (id.equals("info:close") ? new int[]{(INFO_W - PILL_W) / 2, y} : null)
                : switch (id) {
            // x positions across the 200-wide pane are 9, (200 - 58) / 2 = 71 and 200 - 58 - 9 =
            // 133.
            case "info:setkey" -> new int[]{9, y};
            case "info:select" -> new int[]{(INFO_W - PILL_W) / 2, y};
            case "info:close" -> new int[]{INFO_W - PILL_W - 9, y};
            default -> null;
        };
    }

    // ============================================================================= the backdrop

    /** The white backdrop: wiping in, held, wiping out, or shattering. */
    private static void backdrop(GuiGraphicsExtractor g, int width, int height, float now, float partial) {
        float since = now - WhiteSpace.stateAt;
        switch (WhiteSpace.state) {
            case WARP_IN -> SaoUi.wipe(g, width, height, easeInOutCubic(clamp(since / WhiteSpace.WARP_IN_TICKS)), 1F);
            case OPEN -> g.fill(0, 0, width, height, 0xFFFFFFFF);
            case WARP_OUT -> {
                // White holds for 3, then wipes out over 5.
                if (since < 3F) g.fill(0, 0, width, height, 0xFFFFFFFF);
                else SaoUi.wipe(g, width, height,
                        1F - easeInOutCubic(clamp((since - 3F) / 5F)), 1F);
            }
            case SHATTER -> drawShards(g, width, height, since);
            default -> {
            }
        }
    }

    /** One shard: its triangle, centre, velocity, spin and mirror look. */
    private static final class Shard {
        final float[] x = new float[3], y = new float[3];
        float cx, cy, vx, vy, spin, tilt, zoom;
    }

    /** null until the first shatter; generated once from the impact. */
    private static Shard[] shards;

    /**
     * The shatter: the white screen breaks into triangles that fly out from the impact, spin, shrink
     * and fall, fading out at the end.
     */
    private static void drawShards(GuiGraphicsExtractor g, int w, int h, float since) {
        // Cut once, at the size and impact of the first shatter frame. A resize does not re-cut
        // until reset() clears it.
        if (shards == null) shards = shatter(w, h);
        // Mirror shards when the scene could be captured, plain ones otherwise.
        boolean mirrors = WhiteSpaceMirror.capture();
        // Full until since 8, gone by 14.
        float alpha = 1F - clamp((since - 8F) / 6F);

        // The shards hold for a moment, then fly.
        float t = Math.max(0F, since - 1F);
        // Scaled by screen height so the fall looks the same at any size. Screen y grows downward.
        float gravity = h * 0.0025F;
        // They shrink as they go.
        float scale = 1F - 0.3F * clamp(t / 13F);
        int flags = since < 2F ? SaoUi.CRACKING : 0;

        float[] px = new float[3], py = new float[3];
        for (Shard s : shards) {
            float cx = s.cx + s.vx * t;
            // Constant-acceleration path: start + v t + ½ g t².
            float cy = s.cy + s.vy * t + 0.5F * gravity * t * t;
            float turn = (float) Math.toRadians(s.spin * t);
            float cos = Mth.cos(turn), sin = Mth.sin(turn);

            for (int k = 0; k < 3; k++) {
                // Rotates and shrinks each corner about the shard's centre.
                float dx = (s.x[k] - s.cx) * scale, dy = (s.y[k] - s.cy) * scale;
                px[k] = cx + dx * cos - dy * sin;
                py[k] = cy + dx * sin + dy * cos;
            }
            g.pose().pushMatrix();
            // Maps the shard sprite's 64-unit corners onto the triangle.
            g.pose().mul(new Matrix3x2f(
                    (px[1] - px[0]) / 64F, (py[1] - py[0]) / 64F,
                    (px[2] - px[0]) / 64F, (py[2] - py[0]) / 64F,
                    px[0], py[0]));
            if (mirrors) {
                SaoUi.mirrorShard(g, cx / w, cy / h, s.tilt + turn * 0.8F, s.zoom, alpha, since < 2F);
            } else {
                SaoUi.shard(g, SaoUi.GLASS, alpha, flags);
            }
            g.pose().popMatrix();
        }

        // A white flash over the first moment of the break.
        if (since < 2F) {
            g.fill(0, 0, w, h, SaoUi.argb(0.75F * (1F - since / 2F), 0xFFFFFF));
        }
    }

    /** 108 shard triangles from a 10x7 grid of jittered corners, flying out from the impact. */
    private static Shard[] shatter(int w, int h) {
        // Cell size. A 1920x1080 screen gives cells of 213.3 by 180.
        final float cw = (float) w / SHARD_COLS, ch = (float) h / SHARD_ROWS;

        // A corner grid, each interior corner jittered so the cuts are not a ruler.
        float[][] gx = new float[SHARD_COLS + 1][SHARD_ROWS + 1], gy = new float[SHARD_COLS + 1][SHARD_ROWS + 1];
        for (int i = 0; i <= SHARD_COLS; i++) {
            for (int j = 0; j <= SHARD_ROWS; j++) {
                boolean edgeX = i == 0 || i == SHARD_COLS, edgeY = j == 0 || j == SHARD_ROWS;
                // Interior corners move by at most ±35% of a cell. Edge corners stay put so the
                // shards still tile the screen edge.
                gx[i][j] = i * cw + (edgeX ? 0F : (hash(i, j, 1) - 0.5F) * 0.7F * cw);
                gy[i][j] = j * ch + (edgeY ? 0F : (hash(i, j, 2) - 0.5F) * 0.7F * ch);
            }
        }

        // The impact point, shifted sideways by the blow.
        final float ix = w * (0.5F + WhiteSpace.impact * 0.5F), iy = h * 0.5F;

        List<Shard> out = new ArrayList<>();
        for (int i = 0; i < SHARD_COLS; i++) {
            for (int j = 0; j < SHARD_ROWS; j++) {
                int[][] corners = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i, j + 1}};
                // Each cell is cut along one of its two diagonals.
                int[][][] tris = hash(i, j, 3) < 0.5F
                        ? new int[][][]{{corners[0], corners[1], corners[2]}, {corners[0], corners[2], corners[3]}}
                        : new int[][][]{{corners[0], corners[1], corners[3]}, {corners[1], corners[2], corners[3]}};
                for (int t = 0; t < 2; t++) {
                    Shard s = new Shard();
                    for (int k = 0; k < 3; k++) {
                        s.x[k] = gx[tris[t][k][0]][tris[t][k][1]];
                        s.y[k] = gy[tris[t][k][0]][tris[t][k][1]];
                    }
                    s.cx = (s.x[0] + s.x[1] + s.x[2]) / 3F;
                    s.cy = (s.y[0] + s.y[1] + s.y[2]) / 3F;
                    float dx = s.cx - ix, dy = s.cy - iy;
                    // The floor of 1 avoids dividing by zero when a centre falls on the impact.
                    float len = Math.max(1F, Mth.sqrt(dx * dx + dy * dy));
                    // Fly outward from the impact, with a slight upward kick.
                    float speed = h * (0.012F + 0.025F * hash(i, j, 4 + t));
                    s.vx = dx / len * speed;
                    s.vy = dy / len * speed - h * 0.004F;
                    // 4 to 18 degrees per unit, in either direction.
                    s.spin = (4F + 14F * hash(i, j, 6 + t)) * (hash(i, j, 8 + t) < 0.5F ? -1F : 1F);
                    // ±0.875 rad of tilt, and about a third of the shards are also turned by π.
                    s.tilt = (hash(i, j, 10 + t) - 0.5F) * 1.75F + (hash(i, j, 14 + t) < 0.34F ? Mth.PI : 0F);
                    s.zoom = 0.82F + 0.45F * hash(i, j, 12 + t);
                    out.add(s);
                }
            }
        }
        return out.toArray(new Shard[0]);
    }

    /** A deterministic 0..1 from a cell and a salt, so a shard keeps its cut and its velocity every frame. */
    private static float hash(int a, int b, int c) {
        // Multiplying ints wraps on overflow, and that wrap is what mixes the bits. Each (a, b, c)
        // always gives the same result, so the shards come out the same every time they are cut.
        int h = a * 374761393 + b * 668265263 + c * 1274126177;
        h = (h ^ (h >>> 13)) * 1274126177;
        h ^= h >>> 16;
        // The low 24 bits divided by 2^24 give 0 up to just under 1, never 1 itself.
        return (h & 0xFFFFFF) / 16777216F;
    }

    // ================================================================================ plates

    private static void drawGlyph(GuiGraphicsExtractor g, Font font, WhiteSpaceView.Plate p) {
        g.text(font, (Component) p.ref, 1, 9, SaoUi.argb(p.alpha, SaoUi.INK), false);
    }

    /**
     * One segment of the title rule. The end pieces fade outward; {@code content} is how much of
     * this segment has grown in.
     */
    private static void drawRulePiece(GuiGraphicsExtractor g, WhiteSpaceView.Plate p, float now) {
        int fade = p.index == 0 ? SaoUi.RULE_IN : p.index == RULE_PIECES - 1 ? SaoUi.RULE_OUT : SaoUi.RULE_FLAT;
        SaoUi.ruleSegment(g, 0, 3, p.w, SaoUi.INK_DIM, p.content, p.alpha, fade);
    }

    private static void drawButton(GuiGraphicsExtractor g, WhiteSpaceView.Plate p, float now, float partial) {
        int i = p.index;
        SkillSet set = WhiteSpace.set(i);
        float hov = WhiteSpace.spring(p.id, partial);
        float gold = goldness(i, now);
        float a = p.alpha;

        int accent = set.accent;

        // A hover bloom around the button.
        SaoUi.disc(g, -4, -4, BUTTON_SIZE + 8, accent, 0.5F * hov * a, SaoUi.GLOW);
        SaoUi.shadow(g, 2, 4, BUTTON_SIZE - 4, BUTTON_SIZE - 4, SaoUi.SHADOW, 0.18F * a, SaoUi.PILL, false);
        // The face turns gold while its panel is open.
        int face = SaoUi.mix(SaoUi.PLATE, SaoUi.GOLD, gold);
        SaoUi.disc(g, 2, 2, BUTTON_SIZE - 4, face, a, SaoUi.FACE);
        int ring = gold > 0.5F ? 0xFFFFFF : SaoUi.mix(SaoUi.BORDER, accent, hov);
        SaoUi.disc(g, 2, 2, BUTTON_SIZE - 4, ring, a, gold > 0.5F ? SaoUi.RING_THICK : SaoUi.RING);

        if (a > 0.5F) {
            // (26 - 16) / 2 = 5 centres the 16-pixel item.
            g.item(WhiteSpace.STACKS.get(i), (BUTTON_SIZE - 16) / 2, (BUTTON_SIZE - 16) / 2);
            // Items the player is not carrying are veiled.
            if (!WhiteSpace.carried[i]) {
                SaoUi.disc(g, 3, 3, BUTTON_SIZE - 6, face, 0.55F * a, SaoUi.FILL);
            }
        }
    }

    private static void drawLabel(GuiGraphicsExtractor g, Font font, WhiteSpaceView.Plate p) {
        float a = p.alpha;
        SaoUi.shadow(g, 0, 2, p.w, p.h, SaoUi.SHADOW, 0.12F * a, SaoUi.PILL, false);
        SaoUi.plate(g, 0, 0, p.w, p.h, SaoUi.PLATE, a, SaoUi.PILL, true);
        Component name = (Component) p.ref;
        if (a > 0.05F) g.text(font, name, (p.w - font.width(name)) / 2, 4, SaoUi.argb(a, SaoUi.INK), false);
    }

    private static void drawPanel(GuiGraphicsExtractor g, Font font, WhiteSpaceView.Plate p) {
        float a = p.alpha;
        SkillSet set = WhiteSpace.set(p.index);
        SaoUi.shadow(g, 0, 4, p.w, p.h, SaoUi.SHADOW, 0.16F * a, SaoUi.C4, true);
        SaoUi.plate(g, 0, 0, p.w, p.h, SaoUi.PLATE, a, SaoUi.C4, true);
        SaoUi.plate(g, 3, 0, p.w - 6, 2, set.accent, a, SaoUi.C2, false);
        panelBody(g, font, p.index, a, p.content);
    }

    /** Draws the panel body and returns its height; with {@code g == null} it only measures. */
    private static int panelBody(GuiGraphicsExtractor g, Font font, int item, float a, float content) {
        MagicItem magic = WhiteSpace.ITEMS.get(item);
        SkillSet set = magic.skills;
        boolean have = WhiteSpace.carried[item];
        float ta = a * content;
        // Text is drawn only when there is something to draw on and enough alpha to see it.
        boolean words = g != null && ta > 0.02F;
        // y must advance the same way whether g is null or not, because panel() and extent() size
        // the panel from a measuring pass. Only drawing is guarded; every y step runs in both
        // passes.
        int y = 9;

        String name = WhiteSpace.STACKS.get(item).getHoverName().getString();
        List<FormattedCharSequence> lines = spacedLines(font, name, TEXT_W);
        // If the spaced name needs more than 3 lines, it wraps in plain uppercase instead.
        if (lines.size() > 3) {
            lines = font.split(SaoUi.text(name.toUpperCase(Locale.ROOT)), TEXT_W);
        }
        for (FormattedCharSequence line : lines) {
            if (words) g.text(font, line, (PANEL_W - font.width(line)) / 2, y, SaoUi.argb(ta, SaoUi.INK), false);
            y += 10;
        }
        y += 3;
        if (g != null) SaoUi.rule(g, 12, y, PANEL_W - 24, SaoUi.BORDER, 1F, ta);
        y += 6;

        if (g != null) {
            SaoUi.shadow(g, (PANEL_W - 40) / 2, y + 2, 40, 40, SaoUi.SHADOW, 0.12F * a, SaoUi.PILL, false);
            SaoUi.disc(g, (PANEL_W - 40) / 2, y, 40, SaoUi.PLATE, a, SaoUi.FACE);
            SaoUi.disc(g, (PANEL_W - 40) / 2, y, 40, SaoUi.BORDER, a, SaoUi.RING);
            if (content > 0.5F) {
                g.pose().pushMatrix();
                // (120 - 32) / 2 = 44. Scaled ×2, the 16-pixel item fills 32, centred in the 40
                // disc with 4 to spare on each side.
                g.pose().translate((PANEL_W - 32) / 2F, y + 4F);
                g.pose().scale(2F, 2F);
                g.item(WhiteSpace.STACKS.get(item), 0, 0);
                g.pose().popMatrix();
            }
        }
        y += 40 + 7;

        // The item's lore, at most six lines.
        List<FormattedCharSequence> lore = font.split(SaoUi.caption(
                Component.translatable(magic.getDescriptionId() + ".lore")), TEXT_W);
        for (int l = 0; l < Math.min(6, lore.size()); l++) {
            if (words) g.text(font, lore.get(l), (PANEL_W - font.width(lore.get(l))) / 2, y, SaoUi.argb(ta, SaoUi.INK_DIM), false);
            y += 8;
        }
        y += 5;

        // Whether the player carries the item.
        Component chip = SaoUi.caption(Component.translatable(have
                ? "gui.shooting_star_demo.void.carried" : "gui.shooting_star_demo.void.not_carried"));
        int cw = font.width(chip) + 12;
        if (g != null) {
            SaoUi.plate(g, (PANEL_W - cw) / 2, y, cw, 12, have ? 0xE6F4EB : SaoUi.HEADER, a, SaoUi.PILL, true);
            if (words) g.text(font, chip, (PANEL_W - font.width(chip)) / 2, y + 3, SaoUi.argb(ta, have ? SaoUi.READY : SaoUi.INK_DIM), false);
        }
        y += 16;

        // Only the skill count; the rows beside the panel list the skills themselves.
        int count = set.skills.size();
        Component skills = SaoUi.caption(count == 1
                ? Component.translatable("gui.shooting_star_demo.void.skills_one")
                : Component.translatable("gui.shooting_star_demo.void.skills", count));
        if (words) g.text(font, skills, (PANEL_W - font.width(skills)) / 2, y, SaoUi.argb(ta, SaoUi.INK_DIM), false);
        y += 9;

        return y + 7;
    }

    /** Wraps a name word by word in the letter-spaced style, with words three spaces apart. */
    private static List<FormattedCharSequence> spacedLines(Font font, String s, int max) {
        List<FormattedCharSequence> out = new ArrayList<>();
        String line = "";
        for (String word : s.trim().split(" +")) {
            String spaced = SaoUi.spaced(word);
            String longer = line.isEmpty() ? spaced : line + "   " + spaced;

            // A word wider than max still gets a line to itself, uncut.
            if (!line.isEmpty() && font.width(SaoUi.text(longer)) > max) {
                out.add(SaoUi.text(line).getVisualOrderText());
                line = spaced;
            } else {
                line = longer;
            }
        }
        if (!line.isEmpty()) out.add(SaoUi.text(line).getVisualOrderText());
        return out;
    }

    private static void drawNotch(GuiGraphicsExtractor g, WhiteSpaceView.Plate p) {
        g.pose().pushMatrix();
        // Maps the shard sprite's 64-unit corners onto the notch's small triangle.
        g.pose().mul(new Matrix3x2f(-6F / 64F, 5F / 64F, 0F, 10F / 64F, 6F, 0F));
        SaoUi.shard(g, SaoUi.GOLD, p.alpha, SaoUi.FLAT);
        g.pose().popMatrix();
    }

    /** One skill row: art, title, tier, key cap and, while recharging, the time left and a bar. */
    private static void drawRow(GuiGraphicsExtractor g, Font font, WhiteSpaceView.Plate p, float now, float partial) {
        Skill skill = (Skill) p.ref;
        SkillSet set = WhiteSpace.set(p.index);
        boolean have = WhiteSpace.carried[p.index];
        float hov = WhiteSpace.spring(p.id, partial);
        float a = p.alpha;
        boolean selected = have && ClientSkills.selected(set) == skill;

        SaoUi.shadow(g, 0, 2, p.w, p.h, SaoUi.SHADOW, 0.12F * a, SaoUi.C4, false);
        SaoUi.plate(g, 0, 0, p.w, p.h, SaoUi.mix(SaoUi.PLATE, 0xFFFFFF, hov), a, SaoUi.C4, true);

        // The selected skill gets a gold edge; a hovered one an accent edge.
        if (selected) {
            SaoUi.plate(g, 0, 3, 3, p.h - 6, SaoUi.GOLD, a, SaoUi.C2, false);
        } else if (hov > 0.01F) {
            SaoUi.plate(g, 0, 3, 3, p.h - 6, set.accent, a * hov, SaoUi.C2, false);
        }

        int remaining = ClientSkills.remaining(skill);
        int tint = have && remaining > 0 ? 0x9A9AA4 : 0xFFFFFF;
        g.blitSprite(RenderPipelines.GUI_TEXTURED, set.art(skill), 6, 3, 32, 16, SaoUi.argb(have ? a : a * 0.4F, tint));

        if (a > 0.02F) {
            String label = SkillKeys.label(skill);
            int capW = capWidth(font, label);
            // right moves leftward as the key cap and time are placed, and the title and tier are
            // cut to fit between 44 and right.
            int right = p.w - 5;
            if (capW > 0) {
                keyCap(g, font, label, right, 6, !SkillKeys.clashes(skill).isEmpty(), a);
                right -= capW + 4;
            }
            if (have && remaining > 0) {
                // Ticks to whole seconds, rounded up. 21 becomes 2s and 20 becomes 1s.
                Component timeLeft = SaoUi.caption((remaining + 19) / 20 + "s");
                right -= font.width(timeLeft);
                g.text(font, timeLeft, right, 8, SaoUi.argb(a, SaoUi.INK_DIM), false);
                right -= 4;

                // The bar fills as the skill recharges; full means ready.
                float done = 1F - ClientSkills.recharging(skill);
                g.fill(6, p.h - 2, p.w - 6, p.h - 1, SaoUi.argb(0.12F * a, SaoUi.INK));
                g.fill(6, p.h - 2, 6 + Math.round((p.w - 12) * done), p.h - 1, SaoUi.argb(a, skill.color()));
            }
            g.text(font, fit(font, skill.title(), right - 44, false), 44, 4, SaoUi.argb(a, have ? SaoUi.INK : SaoUi.INK_OFF), false);
            g.text(font, fit(font, skill.tier(), right - 44, true), 44, 12, SaoUi.argb(a, have ? SaoUi.INK_DIM : SaoUi.INK_OFF), false);
        }

        if (p.id.equals(WhiteSpace.chosen)) {
            // The gold flash fades over 6 after chosenAt.
            float f = 1F - clamp((now - WhiteSpace.chosenAt) / 6F);
            SaoUi.plate(g, 0, 0, p.w, p.h, SaoUi.GOLD, 0.55F * f * a, SaoUi.C4, false);
        }
    }

    /** Width of a key cap: caption text plus padding, 0 for no key. */
    private static int capWidth(Font font, String label) {
        return label.isEmpty() ? 0 : font.width(SaoUi.caption(label)) + 7;
    }

    /** A key cap ending at {@code right}, tinted red when the key clashes with another binding. */
    private static void keyCap(GuiGraphicsExtractor g, Font font, String label, int right, int y,
                               boolean clash, float a) {
        int w = capWidth(font, label);
        SaoUi.plate(g, right - w, y, w, 10, clash ? 0xFBE3E3 : SaoUi.PLATE, a, SaoUi.C2, true);
        g.text(font, SaoUi.caption(label), right - w + 4, y + 2,
                SaoUi.argb(a, clash ? SaoUi.CLASH : SaoUi.INK_DIM), false);
    }

    /** The text, cut short with an ellipsis until it fits {@code max}. */
    private static Component fit(Font font, String s, int max, boolean caption) {
        Component c = caption ? SaoUi.caption(s) : SaoUi.text(s);
        if (font.width(c) <= max) return c;
        String cut = s;
        // Stops at one character. That character plus the ellipsis is returned even if it is still
        // too wide.
        while (cut.length() > 1) {
            cut = cut.substring(0, cut.length() - 1);
            c = caption ? SaoUi.caption(cut.strip() + "\u2026") : SaoUi.text(cut.strip() + "\u2026");
            if (font.width(c) <= max) return c;
        }
        return c;
    }

    /** The inspector pane: a plate with a header band, then its body once the content fades in. */
    private static void drawInfo(GuiGraphicsExtractor g, Font font, WhiteSpaceView.Plate p, float now, float partial) {
        WhiteSpace.Info inf = (WhiteSpace.Info) p.ref;
        float a = p.alpha;
        SaoUi.shadow(g, 0, 6, p.w, p.h, SaoUi.SHADOW, 0.22F * a, SaoUi.C8, true);
        SaoUi.plate(g, 0, 0, p.w, p.h, SaoUi.PLATE, a, SaoUi.C8, true);
        SaoUi.plate(g, 1, 1, p.w - 2, 22, SaoUi.HEADER, a, SaoUi.C8, false);
        g.fill(1, 23, p.w - 1, 24, SaoUi.argb(a, SaoUi.BORDER));
        if (p.content > 0.01F) infoBody(g, font, inf, p.w, a, p.content, partial);
    }

    /**
     * The inspector body: title, then either the skill's art, tier, description, recharge and key,
     * or the item's icon, lore and status. Returns its height; with {@code g == null} it only measures.
     *
     * @param w the pane's width
     */
    private static int infoBody(GuiGraphicsExtractor g, Font font, WhiteSpace.Info inf, int w,
                                float a, float content, float partial) {
        float ta = a * content;
        boolean words = g != null && ta > 0.02F;
        Skill skill = inf.skill;
        int item = inf.item;
        SkillSet set = WhiteSpace.set(item);
        boolean have = WhiteSpace.carried[item];

        String head = skill != null ? skill.title() : WhiteSpace.STACKS.get(item).getHoverName().getString();
        Component title = SaoUi.text(SaoUi.spaced(head));
        // If the spaced title is too wide, plain uppercase cut to width is used instead.
        if (font.width(title) > w - 16) title = fit(font, head.toUpperCase(Locale.ROOT), w - 16, false);
        if (words) g.text(font, title, (w - font.width(title)) / 2, 8, SaoUi.argb(ta, SaoUi.INK), false);
        int y = 30;

        if (skill != null) {
            if (g != null) {
                SaoUi.shadow(g, 36, y + 2, 128, 64, SaoUi.SHADOW, 0.16F * a, SaoUi.C2, false);
                if (content > 0.5F) {
                    g.pose().pushMatrix();
                    g.pose().translate(36F, y);
                    g.pose().scale(2F, 2F);
                    SkillArt.art(g, set, skill, 0, 0);
                    SkillArt.recharge(g, font, skill, 0, 0);
                    g.pose().popMatrix();
                }
                g.outline(35, y - 1, 130, 66, SaoUi.argb(a, skill.color()));
            }
            y += 64 + 7;

            Component tier = SaoUi.caption(SaoUi.spaced(skill.tier()));
            if (font.width(tier) > INFO_TEXT_W) tier = SaoUi.caption(skill.tier().toUpperCase(Locale.ROOT));
            if (words) g.text(font, tier, (w - font.width(tier)) / 2, y, SaoUi.argb(ta, SaoUi.INK_DIM), false);
            y += 12;

            for (FormattedCharSequence line : font.split(SaoUi.text(set.description(skill)), INFO_TEXT_W)) {
                if (words) g.text(font, line, 10, y, SaoUi.argb(ta, SaoUi.INK), false);
                y += 10;
            }
            y += 4;
            if (g != null) SaoUi.rule(g, 10, y, INFO_TEXT_W, SaoUi.BORDER, 1F, ta);
            y += 6;

            int remaining = ClientSkills.remaining(skill);
            if (words) {
                Component recharge = SaoUi.caption(Component.translatable("gui.shooting_star_demo.skill.recharge",
                        (ClientSkills.rechargeTicks(skill) + 19) / 20));
                g.text(font, recharge, 10, y, SaoUi.argb(ta, SaoUi.INK_DIM), false);
                Component status = SaoUi.caption(remaining > 0
                        ? Component.translatable("gui.shooting_star_demo.skill.recharging", (remaining + 19) / 20)
                        : Component.translatable("gui.shooting_star_demo.skill.ready"));
                g.text(font, status, INFO_W - 10 - font.width(status), y,
                        SaoUi.argb(ta, remaining > 0 ? SaoUi.INK : SaoUi.READY), false);
            }
            y += 9;
            // The bar fills as the skill recharges.
            if (g != null && remaining > 0) {
                int barW = Math.round((INFO_W - 20) * (1F - ClientSkills.recharging(skill)));
                g.fill(10, y, INFO_W - 10, y + 1, SaoUi.argb(0.12F * ta, SaoUi.INK));
                g.fill(10, y, 10 + barW, y + 1, SaoUi.argb(ta, skill.color()));
            }
            y += 4;

            if (WhiteSpace.binding == skill) {
                // While this skill is being bound, a blinking prompt replaces the key line.
                boolean blink = WhiteSpace.clock / 4 % 2 == 0;
                for (FormattedCharSequence line : font.split(SaoUi.caption(
                        Component.translatable("gui.shooting_star_demo.menu.binding", skill.title())), INFO_TEXT_W)) {
                    if (words) g.text(font, line, 10, y, SaoUi.argb(ta * (blink ? 1F : 0.55F), 0xC98A12), false);
                    y += 9;
                }
            } else {
                KeyMapping key = SkillKeys.of(skill);
                Component keyLine = SaoUi.caption(key.isUnbound()
                        ? Component.translatable("gui.shooting_star_demo.void.no_key")
                        : Component.translatable("gui.shooting_star_demo.skill.key", SkillKeys.name(key)));
                if (words) g.text(font, keyLine, 10, y, SaoUi.argb(ta, SaoUi.INK_DIM), false);
                y += 9;
                List<KeyMapping> clashes = SkillKeys.clashes(skill);
                if (!clashes.isEmpty()) {
                    String warning = Component.translatable("gui.shooting_star_demo.skill.clash",
                            Component.translatable(clashes.getFirst().getName())).getString();
                    if (words) g.text(font, fit(font, warning, INFO_TEXT_W, true), 10, y, SaoUi.argb(ta, SaoUi.CLASH), false);
                    y += 9;
                }
            }
            if (!have) {
                if (words) g.text(font, SaoUi.caption(Component.translatable("gui.shooting_star_demo.void.not_carried_hint")),
                        10, y, SaoUi.argb(ta, SaoUi.INK_DIM), false);
                y += 9;
            }
        } else {
            if (g != null) {
                SaoUi.shadow(g, (w - 48) / 2, y + 2, 48, 48, SaoUi.SHADOW, 0.12F * a, SaoUi.PILL, false);
                SaoUi.disc(g, (w - 48) / 2, y, 48, SaoUi.PLATE, a, SaoUi.FACE);
                SaoUi.disc(g, (w - 48) / 2, y, 48, set.accent, a, SaoUi.RING);
                if (content > 0.5F) {
                    g.pose().pushMatrix();
                    g.pose().translate((w - 32) / 2F, y + 8F);
                    g.pose().scale(2F, 2F);
                    g.item(WhiteSpace.STACKS.get(item), 0, 0);
                    g.pose().popMatrix();
                }
            }
            y += 48 + 8;
            MagicItem magic = WhiteSpace.ITEMS.get(item);
            for (FormattedCharSequence line : font.split(SaoUi.text(Component.translatable(
                    magic.getDescriptionId() + ".lore")), INFO_TEXT_W)) {
                if (words) g.text(font, line, (w - font.width(line)) / 2, y, SaoUi.argb(ta, SaoUi.INK), false);
                y += 10;
            }
            y += 4;
            if (g != null) SaoUi.rule(g, 10, y, INFO_TEXT_W, SaoUi.BORDER, 1F, ta);
            y += 6;
            int count = set.skills.size();
            Component line = SaoUi.caption(Component.translatable(have
                            ? "gui.shooting_star_demo.void.carried" : "gui.shooting_star_demo.void.not_carried")
                    .append(" \u00B7 ")
                    .append(count == 1 ? Component.translatable("gui.shooting_star_demo.void.skills_one")
                            : Component.translatable("gui.shooting_star_demo.void.skills", count)));
            if (words) g.text(font, line, (w - font.width(line)) / 2, y, SaoUi.argb(ta, have ? SaoUi.READY : SaoUi.INK_DIM), false);
            y += 9;
            if (!have) {
                Component hint = SaoUi.caption(Component.translatable("gui.shooting_star_demo.void.not_carried_hint"));
                if (words) g.text(font, hint, (w - font.width(hint)) / 2, y, SaoUi.argb(ta, SaoUi.INK_DIM), false);
                y += 9;
            }
        }
        y += 10;

        // Leaves room for the pill row: PILL_H (16) plus the 10 that pill() keeps under the pills.
        // Change one and the pills slide off the pane.
        return y + 16 + 10;
    }

    /** One of the inspector's pill buttons. */
    private static void drawPill(GuiGraphicsExtractor g, Font font, WhiteSpaceView.Plate p, float partial) {
        WhiteSpace.Info inf = (WhiteSpace.Info) p.ref;
        // Takes the ":closing" suffix off so a closing pill keeps its label and style.
        String id = p.id.endsWith(":closing") ? p.id.substring(0, p.id.length() - ":closing".length()) : p.id;
        float hov = WhiteSpace.spring(p.id, partial);

        Skill skill = inf.skill;
        Component label;
        int style;
        if (id.equals("info:setkey")) {
            label = Component.translatable("gui.shooting_star_demo.void.set_key");
            style = WhiteSpace.binding != null && WhiteSpace.binding == skill ? 2 : 0;
        } else if (id.equals("info:select")) {
            SkillSet set = WhiteSpace.set(inf.item);
            boolean have = WhiteSpace.carried[inf.item];
            boolean selected = have && ClientSkills.selected(set) == skill;
            label = Component.translatable(selected ? "gui.shooting_star_demo.void.selected"
                                                          : "gui.shooting_star_demo.void.select");
            // Style 1 marks a skill the player doesn't carry, 2 the gold call to select, and 0 the
            // plain look.
            style = !have ? 1 : selected ? 0 : 2;
        } else {
            label = Component.translatable("gui.shooting_star_demo.void.close");
            style = 0;
        }

        float a = p.alpha;
        int fill = style == 2 ? SaoUi.mix(SaoUi.GOLD, 0xFFD27A, hov)
                : style == 1 ? SaoUi.HEADER : SaoUi.mix(SaoUi.PLATE, SaoUi.GOLD_PALE, hov);
        SaoUi.shadow(g, 0, 1 + Math.round(2F * hov), p.w, p.h, SaoUi.SHADOW, (0.10F + 0.12F * hov) * a, SaoUi.PILL, false);
        SaoUi.plate(g, 0, 0, p.w, p.h, fill, a, SaoUi.PILL, true);
        Component text = SaoUi.caption(label);
        if (a > 0.02F) g.text(font, text, (p.w - font.width(text)) / 2, 5, SaoUi.argb(a, style == 1 ? SaoUi.INK_OFF : SaoUi.INK), false);
    }

    // ------------------------------------------------------------------------- the 2D reticle

    /**
     * The aiming reticle at the screen centre, drawn over the plates. It takes the accent of the
     * hovered item, or of the open item while a skill row is hovered.
     */
    private static void drawReticle(GuiGraphicsExtractor g, int width, int height, float now, float partial) {
        float a = switch (WhiteSpace.state) {
            case WARP_IN -> clamp((now - WhiteSpace.stateAt - 4F) / 4F);
            case OPEN -> 1F;
            default -> 0F;
        };
        if (a <= 0F) return;

        String on = WhiteSpace.hovered;
        float hov = on == null ? 0F : WhiteSpace.spring(on, partial);
        int accent = SaoUi.GOLD;
        if (on != null && on.startsWith("item:")) {
            // An unknown id keeps the gold default.
            int i = WhiteSpace.itemIndex(on.substring("item:".length()));
            accent = i >= 0 ? WhiteSpace.set(i).accent : accent;
        } else if (on != null && on.startsWith("skill:") && WhiteSpace.open >= 0) {
            accent = WhiteSpace.set(WhiteSpace.open).accent;
        }

        g.pose().pushMatrix();
        g.pose().translate(width / 2F, height / 2F);

        SaoUi.reticle(g, 0, 0, SaoUi.mix(SaoUi.INK, accent, hov), hov, a);

        // A one-shot bloom on click.
        float pulse = (now - WhiteSpace.pressedAt) / 5F;
        if (pulse >= 0F && pulse < 1F) {
            // The bloom grows from 10 to 28 across.
            int d = Math.round(10 + 18 * easeOutCubic(pulse));
            SaoUi.disc(g, -d / 2, -d / 2, d, accent, (1F - pulse) * a, SaoUi.RING);
        }
        g.pose().popMatrix();
    }

    /** The instruction line at the foot of the screen, only while input is captured. */
    private static void drawHint(GuiGraphicsExtractor g, Font font, int width, int height, float now) {
        if (!WhiteSpace.capturesInput()) return;

        int color = SaoUi.INK_DIM;
        Component hint;
        float alpha;
        if (WhiteSpace.binding != null) {
            // While a key is being bound, its prompt replaces the hint.
            hint = Component.translatable("gui.shooting_star_demo.menu.binding", WhiteSpace.binding.title());
            color = 0xC98A12;
            alpha = 1F;
        } else {
            hint = Component.translatable("gui.shooting_star_demo.void.hint", SkillKeys.name(SkillKeys.menu));
            // Keyed to the absolute clock: fades in from 14 to 20 and out from 120 to 140.
            alpha = clamp((now - 14F) / 6F) * (1F - clamp((now - 120F) / 20F));
        }
        if (alpha <= 0.02F) return;

        Component text = SaoUi.screenCaption(hint, Minecraft.getInstance().getWindow().getGuiScale());
        g.text(font, text, (width - font.width(text)) / 2, height - 16, SaoUi.argb(alpha, color), false);
    }

    // ============================================================================== easing

    static float clamp(float t) {
        return Mth.clamp(t, 0F, 1F);
    }

    static float easeOutCubic(float t) {
        float u = 1F - t;
        return 1F - u * u * u;
    }

    static float easeInCubic(float t) {
        return t * t * t;
    }

    static float easeInOutCubic(float t) {
        // Both branches give 0.5 at t = 0.5.
        return t < 0.5F ? 4F * t * t * t : 1F - (float) Math.pow(-2F * t + 2F, 3D) / 2F;
    }

    /** The overshoot that makes the buttons pop out instead of slide. */
    static float easeOutBack(float t) {
        float c1 = 1.70158F, c3 = c1 + 1F;
        float u = t - 1F;
        // Returns 0 at t = 0 and 1 at t = 1. It goes about 10% past 1 in between.
        return 1F + c3 * u * u * u + c1 * u * u;
    }
}
