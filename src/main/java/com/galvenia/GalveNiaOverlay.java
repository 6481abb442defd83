package com.galvenia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.lwjgl.glfw.GLFW;

/**
 * HUD overlay rendered during the GUI layer pass and on top of open screens.
 * Shows builder name, task, resource list with quantities, delivery and construction progress,
 * and a Builder/Recipe tab bar with a searchable recipe list.
 * Supports fade in/out, window mode (drag + resize), pagination and scrolling marquee.
 */
@EventBusSubscriber(modid = "galvenia", value = Dist.CLIENT)
public class GalveNiaOverlay {

    // --- layout constants ---
    private static final int   PADDING = 6;
    private static final int   ROW_HEIGHT = 10;
    private static final int   MARGIN = 10;     // gap from screen right edge (windowed mode)
    private static final int   MIN_WIDTH = 120;    // minimum hudWidth when resizing
    private static final int   MAX_WIDTH = 400;    // maximum hudWidth
    private static final int   RESIZE_HIT = 10;     // resize handle size (px)

    // Scale steps cycled by the scale key
    private static final float[] SCALES = { 0.5f, 0.66f, 0.75f, 0.87f, 1.0f, 1.25f, 1.5f };

    // Minecraft default bitmap font
    private static final ResourceLocation FONT_ID = ResourceLocation.fromNamespaceAndPath("minecraft", "default");

    // --- visual state ---
    private static int   lastVisibleCount = -1;
    private static boolean keysLogged = false;  // log keybinds once on startup

    // Fade in/out
    private static float fadeAlpha = 0.0f;
    private static boolean fadeTarget = false;
    private static boolean fadeInited = false;
    private static final float FADE_SPEED = 0.10f;  // alpha per tick (0.10 → ~500ms at 20 TPS)

    // Status-change flash tracking
    private static final HashMap<String, Long>                  flashTimestamps     = new HashMap<>();
    private static final HashMap<String, GalveNiaData.Status> lastKnownStatus    = new HashMap<>();
    private static String lastFlashBuilderName                                      = "";

    // Rows that just turned COMPLETE stay pinned at the top for JUST_COMPLETED_MS while hideComplete is on
    private static final HashMap<String, Long> justCompletedTimestamps = new HashMap<>();
    private static final long JUST_COMPLETED_MS = 2000L;

    // Completion display: HUD closes (or switches builder) TASK_DONE_DELAY_MS after the task completes
    private static long taskDoneTimestamp = -1L;
    private static final long TASK_DONE_DELAY_MS = 7000L;

    // --- caches ---
    private static final List<GalveNiaData.ResourceEntry> cachedVisible = new ArrayList<>();
    private static int cachedDataVersion = -1;
    private static boolean cachedHideComplete = false;
    private static final Set<String> cachedPinnedKeys = new HashSet<>();

    // --- bounds for mouse drag (updated each render frame) ---
    private static int hudX;
    private static int hudY;
    private static int hudVisW;
    private static int hudVisH;

    // Page nav row bounds
    private static boolean hasPageRow;
    private static int pageRowY;
    private static int pageRowH;

    // Builder nav arrows row bounds (multi-builder navigation)
    private static boolean hasBuilderNav;
    private static int builderNavY;
    private static int builderNavH;

    // --- drag / resize interaction ---
    private static boolean isDragging = false;
    private static int dragOffX;
    private static int dragOffY;
    private static boolean isResizing = false;
    private static int resizeStartX;
    private static int resizeStartWidth;

    // Resource row hit-testing (tooltip + right-click)
    private static final ArrayList<int[]> rowScreenBounds = new ArrayList<>();
    private static final ArrayList<GalveNiaData.ResourceEntry> lastPageEntries = new ArrayList<>();

    // --- tab state ---
    private static int activeTab = 0;   // 0 = Builder, 1 = Recipe
    private static int recipePage = 0;
    private static boolean hasTabBar = false;
    private static int tabBarY = 0;
    private static int tabBarH = 0;
    private static int tabSplitX = 0;
    private static final int RECIPE_ROWS = 12;

    // --- recipe cache ---
    private static List<String> recipeCache = null;
    private static int recipeCacheSz = -1;
    private static String recipeSearch = "";
    private static List<String> recipeFiltered = null;
    private static String recipeFilteredKey = null;

    @SubscribeEvent
    public static void onKeyPressed(ScreenEvent.KeyPressed.Pre event) {
        // Typed characters go into the recipe search field while the Recipe tab is active and the cursor is over the HUD
        if (activeTab != 1 || !GalveNiaConfig.visible) return;
        double[] cursor = cursorPos();
        if (!overHUD(cursor[0], cursor[1])) return;
        int key  = event.getKeyCode();
        int scan = event.getScanCode();
        int mods = event.getModifiers();

        if (key == GLFW.GLFW_KEY_BACKSPACE) {
            if (!recipeSearch.isEmpty()) {
                recipeSearch = recipeSearch.substring(0, recipeSearch.length() - 1);
                recipePage = 0; recipeFiltered = null;
            }
            event.setCanceled(true);
        } else if (key == GLFW.GLFW_KEY_ESCAPE) { // clear search (don't close screen)
            if (!recipeSearch.isEmpty()) {
                recipeSearch = ""; recipePage = 0; recipeFiltered = null;
                event.setCanceled(true);
            }
        } else {
            char c = glfwKeyToChar(key, scan, mods);
            if (c != '\0') {
                recipeSearch += c;
                recipePage = 0; recipeFiltered = null;
                event.setCanceled(true);
            }
        }
    }

    private static char glfwKeyToChar(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_SPACE) return ' ';
        // Printable name of the key in the current layout; null for non-printable keys.
        String name = GLFW.glfwGetKeyName(key, scan);
        if (name == null || name.length() != 1) return '\0';
        char c = name.charAt(0);
        boolean shift = (mods & GLFW.GLFW_MOD_SHIFT) != 0;
        return shift ? Character.toUpperCase(c) : Character.toLowerCase(c);
    }

    @SubscribeEvent
    public static void onScreenScroll(ScreenEvent.MouseScrolled.Pre event) {
        if (!GalveNiaConfig.visible) return;
        if (!overHUD(event.getMouseX(), event.getMouseY())) return;

        if (activeTab == 1) {
            // Recipe tab: scroll through recipe pages
            List<String> rl = recipeList();
            int pages = Math.max(1, (rl.size() + RECIPE_ROWS - 1) / RECIPE_ROWS);
            if (event.getScrollDeltaY() < 0)      recipePage = Math.min(pages - 1, recipePage + 1);
            else if (event.getScrollDeltaY() > 0) recipePage = Math.max(0, recipePage - 1);
            event.setCanceled(true);
            return;
        }

        // Builder tab: scroll through pages
        if (GalveNiaConfig.maxRows <= 0) return;
        int total = countVisible();
        if (total <= GalveNiaConfig.maxRows) return;
        int pages = totalPages(total);
        if (event.getScrollDeltaY() < 0)      GalveNiaData.currentPage = Math.min(pages - 1, GalveNiaData.currentPage + 1);
        else if (event.getScrollDeltaY() > 0) GalveNiaData.currentPage = Math.max(0, GalveNiaData.currentPage - 1);
        event.setCanceled(true);
    }

    // --- drag / resize / page-nav / tab-switch ---

    @SubscribeEvent
    public static void onScreenClick(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!GalveNiaConfig.visible) return;
        if (event.getButton() != 0) return;

        double mx = event.getMouseX();
        double my = event.getMouseY();
        if (!overHUD(mx, my)) return;

        // Resize handle (only when a GUI is open)
        if (inResizeHandle(mx, my)) {
            isResizing = true;
            resizeStartX = (int) mx;
            resizeStartWidth = GalveNiaConfig.hudWidth;
            event.setCanceled(true);
            return;
        }

        // Tab bar click
        if (hasTabBar && my >= tabBarY && my < tabBarY + tabBarH) {
            int newTab = (mx < tabSplitX) ? 0 : 1;
            if (newTab != activeTab) {
                activeTab = newTab;
                recipePage = 0;
                recipeSearch = "";
                recipeFiltered = null;
            }
            event.setCanceled(true);
            return;
        }

        // Pagination arrow click
        if (hasPageRow && my >= pageRowY && my < pageRowY + pageRowH) {
            if (activeTab == 1) {
                List<String> rl = recipeList();
                int pages = Math.max(1, (rl.size() + RECIPE_ROWS - 1) / RECIPE_ROWS);
                if (mx < hudX + hudVisW / 2.0) recipePage = Math.max(0, recipePage - 1);
                else                            recipePage = Math.min(pages - 1, recipePage + 1);
            } else {
                int pages = totalPages(countVisible());
                if (mx < hudX + hudVisW / 2.0) GalveNiaData.currentPage = Math.max(0, GalveNiaData.currentPage - 1);
                else                           GalveNiaData.currentPage = Math.min(pages - 1, GalveNiaData.currentPage + 1);
            }
            event.setCanceled(true);
            return;
        }

        // Builder nav arrows click
        if (hasBuilderNav && my >= builderNavY && my < builderNavY + builderNavH) {
            int idx = GalveNiaData.activeIndex;
            if (mx < hudX + hudVisW / 2.0) GalveNiaData.switchBuilder(idx - 1);
            else                            GalveNiaData.switchBuilder(idx + 1);
            event.setCanceled(true);
            return;
        }

        // Start drag
        isDragging = true;
        dragOffX = (int)(mx - hudX);
        dragOffY = (int)(my - hudY);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onScreenMouseDrag(ScreenEvent.MouseDragged.Pre event) {
        if (!GalveNiaConfig.visible) return;
        double mx = event.getMouseX();
        if (isResizing) {
            int delta   = (int)(mx - resizeStartX);
            // In pushPose() context, scale multiplies content width; mouse moves in screen px.
            // Visual width = hudWidth * scale, so hudWidth changes by delta/scale to achieve delta screen px.
            int newW    = resizeStartWidth + (int)(delta / GalveNiaConfig.scale);
            GalveNiaConfig.hudWidth = Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, newW));
        } else if (isDragging) {
            double[] cursor = cursorPos();
            GalveNiaConfig.posX = (int) cursor[0] - dragOffX;
            GalveNiaConfig.posY = (int) cursor[1] - dragOffY;
            GalveNiaConfig.useCustomPos = true;
        }
    }

    @SubscribeEvent
    public static void onScreenRelease(ScreenEvent.MouseButtonReleased.Post event) {
        if (event.getButton() != 0) return;
        if (isDragging || isResizing) {
            isDragging = false;
            isResizing = false;
            GalveNiaConfig.save();
        }
    }

    @SubscribeEvent
    public static void onClientTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof LocalPlayer)) return;

        // Initialize fade state on first tick after config is loaded
        if (!fadeInited) {
            fadeAlpha  = GalveNiaConfig.visible ? 1.0f : 0.0f;
            fadeTarget = GalveNiaConfig.visible;
            fadeInited = true;
        }
        // Log actual keybind bindings once (picks up user rebinds in controls menu)
        if (!keysLogged) {
            keysLogged = true;
            GalveNia.LOGGER.info("GalveNia keybinds: H={} K={} L={} C={} O={}",
                    GalveNiaKeys.TOGGLE_VISIBLE.getKey().getName(),
                    GalveNiaKeys.CYCLE_LIMIT.getKey().getName(),
                    GalveNiaKeys.CYCLE_SCALE.getKey().getName(),
                    GalveNiaKeys.TOGGLE_HIDE_COMPLETE.getKey().getName(),
                    GalveNiaKeys.CYCLE_OPACITY.getKey().getName());
        }

        // Keybinds (keyboard only)
        if (GalveNiaKeys.TOGGLE_VISIBLE.consumeClick()) {
            GalveNiaConfig.visible = !GalveNiaConfig.visible;
            fadeTarget = GalveNiaConfig.visible;
            GalveNiaConfig.save();
        } else if (GalveNiaKeys.CYCLE_LIMIT.consumeClick()) {
            int[] options = {0, 5, 10, 15};
            int idx = 0; // unknown value cycles to 5
            for (int i = 0; i < options.length; i++) {
                if (options[i] == GalveNiaConfig.maxRows) { idx = i; break; }
            }
            GalveNiaConfig.maxRows = options[(idx + 1) % options.length];
            GalveNiaConfig.save();
            GalveNia.LOGGER.info("GalveNia K → maxRows={}", GalveNiaConfig.maxRows);
        } else if (GalveNiaKeys.CYCLE_SCALE.consumeClick()) {
            // Cycle scale: find current index and advance
            float cur = GalveNiaConfig.scale;
            int idx = 2; // treat as 0.75 if not found
            for (int i = 0; i < SCALES.length; i++) {
                if (Math.abs(SCALES[i] - cur) < 0.01f) { idx = i; break; }
            }
            GalveNiaConfig.scale = SCALES[(idx + 1) % SCALES.length];
            GalveNiaConfig.save();
        } else if (GalveNiaKeys.TOGGLE_HIDE_COMPLETE.consumeClick()) {
            GalveNiaConfig.hideComplete = !GalveNiaConfig.hideComplete;
            GalveNiaConfig.save();
        } else if (GalveNiaKeys.CYCLE_OPACITY.consumeClick()) {
            // Cycle background opacity: 255→187→153→119→85→255
            int op = GalveNiaConfig.bgOpacity;
            GalveNiaConfig.bgOpacity =
                op >= 255 ? 187 : op >= 187 ? 153 : op >= 153 ? 119 : op >= 119 ? 85 : 255;
            GalveNiaConfig.save();
        }

        // Fade in/out — advance alpha each tick
        if (fadeTarget && fadeAlpha < 1.0f)       fadeAlpha = Math.min(1.0f, fadeAlpha + FADE_SPEED);
        else if (!fadeTarget && fadeAlpha > 0.0f) fadeAlpha = Math.max(0.0f, fadeAlpha - FADE_SPEED);

        // Detect status transitions → trigger flash (and pin newly completed rows)
        if (!GalveNiaData.entries.isEmpty()) {
            long nowMs = System.currentTimeMillis();

            // Detect builder switch — reset status tracking so we don't flash on old data
            if (!lastFlashBuilderName.equals(GalveNiaData.builderName)) {
                lastKnownStatus.clear();
                flashTimestamps.clear();
                lastFlashBuilderName = GalveNiaData.builderName;
            }

            for (GalveNiaData.ResourceEntry e : GalveNiaData.entries) {
                String eKey = e.name + "|" + e.needed;
                GalveNiaData.Status prev = lastKnownStatus.get(eKey);
                if (prev != null && prev != e.status) {
                    flashTimestamps.put(eKey, nowMs);
                    if (e.status == GalveNiaData.Status.COMPLETE) {
                        justCompletedTimestamps.put(eKey, nowMs);
                    }
                }
                lastKnownStatus.put(eKey, e.status);
            }
            justCompletedTimestamps.entrySet().removeIf(en -> nowMs - en.getValue() >= JUST_COMPLETED_MS);
            Set<String> currentKeys = new HashSet<>();
            for (GalveNiaData.ResourceEntry e : GalveNiaData.entries)
                currentKeys.add(e.name + "|" + e.needed);
            lastKnownStatus.keySet().retainAll(currentKeys);
            flashTimestamps.keySet().retainAll(currentKeys);
        }

        // Auto-close HUD (or switch to the next unfinished builder) after TASK_DONE_DELAY_MS of completion display.
        if (GalveNiaData.taskCompleted && GalveNiaConfig.visible) {
            if (taskDoneTimestamp < 0) {
                taskDoneTimestamp = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - taskDoneTimestamp > TASK_DONE_DELAY_MS) {
                taskDoneTimestamp = -1L;
                if (!tryAutoSwitchToActiveBuilder()) {
                    GalveNiaConfig.visible = false;
                    fadeTarget = false;
                    GalveNiaConfig.save();
                }
            }
        } else if (!GalveNiaData.taskCompleted) {
            taskDoneTimestamp = -1L;
        }
    }

    // ── GUI rendering ─────────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.screen != null) return;
        renderHUD(event.getGuiGraphics(), mc);
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (GalveNiaEvents.isBOScreenClass(event.getScreen()) && GalveNiaEvents.isWindowResourceScroll(event.getScreen()))
            return;
        renderHUD(event.getGuiGraphics(), net.minecraft.client.Minecraft.getInstance());
    }

    private static void renderHUD(net.minecraft.client.gui.GuiGraphics g, net.minecraft.client.Minecraft mc) {
        if (fadeAlpha <= 0.0f) return;
        if (GalveNiaData.entries.isEmpty() && GalveNiaData.builderName.isEmpty()) return;
        if (mc.level == null || mc.font == null) return;

        Font font   = mc.font;
        float scale = GalveNiaConfig.scale;
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();
        int dynW    = Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, GalveNiaConfig.hudWidth));

        // ── Build visible list (hide complete entries when hideComplete is on) + sort by status ──
        // Cache sorted+filtered result: rebuild only when entry data, filter or pinned rows change.
        long nowForCache = System.currentTimeMillis();
        int  dv = GalveNiaData.dataVersion;
        boolean hideComplete = GalveNiaConfig.hideComplete;
        boolean pinnedChanged = !(justCompletedTimestamps.keySet().equals(cachedPinnedKeys));
        if (dv != cachedDataVersion || hideComplete != cachedHideComplete || pinnedChanged) {
            cachedDataVersion = dv;
            cachedHideComplete = hideComplete;
            cachedPinnedKeys.clear();
            cachedPinnedKeys.addAll(justCompletedTimestamps.keySet());

            cachedVisible.clear();
            cachedVisible.addAll(GalveNiaData.entries);
            cachedVisible.sort(java.util.Comparator.comparingInt((GalveNiaData.ResourceEntry e) -> {
                if (hideComplete) {
                    String eKey = e.name + "|" + e.needed;
                    Long jt = justCompletedTimestamps.get(eKey);
                    if (jt != null && nowForCache - jt < JUST_COMPLETED_MS) return 0;
                }
                if (e.inWaiting > 0 && e.status != GalveNiaData.Status.COMPLETE) return 1;
                return switch (e.status) {
                    case MISSING  -> e.inTransit == 0 ? 2 : 3;
                    case PARTIAL  -> e.inTransit == 0 ? 4 : 5;
                    case MANUAL   -> 6;
                    case COMPLETE -> 7;
                };
            }));
            if (hideComplete) {
                cachedVisible.removeIf(e -> {
                    if (e.status != GalveNiaData.Status.COMPLETE) return false;
                    Long jt = justCompletedTimestamps.get(e.name + "|" + e.needed);
                    return jt == null || nowForCache - jt >= JUST_COMPLETED_MS;
                });
            }
        }
        List<GalveNiaData.ResourceEntry> visible = cachedVisible;
        boolean noData = visible.isEmpty();
        if (noData && GalveNiaData.builderName.isEmpty()) return;

        // Reset page when the visible count changes
        if (visible.size() != lastVisibleCount) {
            lastVisibleCount = visible.size();
            GalveNiaData.currentPage = 0;
        }

        int totalVisible = visible.size();
        int limit        = GalveNiaConfig.maxRows;
        int pages        = totalPages(Math.max(totalVisible, 1));
        if (GalveNiaData.currentPage >= pages) GalveNiaData.currentPage = pages - 1;
        if (GalveNiaData.currentPage < 0)      GalveNiaData.currentPage = 0;

        List<GalveNiaData.ResourceEntry> page;
        if (noData || limit <= 0 || totalVisible <= limit) {
            page = visible;
        } else {
            int from = GalveNiaData.currentPage * limit;
            page = visible.subList(from, Math.min(from + limit, totalVisible));
        }

        int totalNeeded = 0, totalHave = 0;
        for (GalveNiaData.ResourceEntry e : GalveNiaData.entries) {
            totalNeeded += e.needed;
            totalHave   += Math.min(e.inStorage + e.inInventory + e.inBuilderInventory, e.needed);
        }

        boolean multi    = GalveNiaData.builders.size() > 1;
        boolean hasTask  = !GalveNiaData.taskName.isEmpty();
        boolean showPage = !noData && pages > 1;
        boolean hasBuildProgress = GalveNiaData.buildProgress >= 0f;

        // ── Compute builder tab height ────────────────────────────────────
        int contentRows = noData ? 1 : page.size();
        // ── Recipe tab pagination ────────────────────────────────────────
        List<String> rl = recipeList();
        int rPages   = Math.max(1, (rl.size() + RECIPE_ROWS - 1) / RECIPE_ROWS);
        int rRows    = rl.isEmpty() ? 1 : Math.min(RECIPE_ROWS, rl.size() - recipePage * RECIPE_ROWS);

        // Always size for the taller tab (consistent size across tabs)
        int hudHBuilder = PADDING                         // top padding
                + ROW_HEIGHT                              // builder name / nav
                + (hasTask ? ROW_HEIGHT : 0)
                + PADDING                                 // sep area
                + contentRows * ROW_HEIGHT
                + (GalveNiaData.taskCompleted ? 4 : 14)   // countdown bar vs "Delivered X%"+bar
                + (hasBuildProgress ? 14 : 0)
                + (showPage ? ROW_HEIGHT : 0)
                + 10 + 5 + PADDING;                       // tab area + bottom padding
        int hudHRecipe  = PADDING + ROW_HEIGHT            // builder name / nav
                + (hasTask ? ROW_HEIGHT : 0)
                + PADDING                                 // sep
                + 10                                      // search row
                + 4                                       // sep
                + Math.max(1, rRows) * ROW_HEIGHT
                + (rPages > 1 ? ROW_HEIGHT : 0)          // page nav row
                + 10 + 5 + PADDING;                       // tab area + bottom padding
        int hudH = Math.max(hudHBuilder, hudHRecipe);

        // ── Visual size for drag/nav/resize bounds ────────────────────────
        int visualW = (int)(dynW * scale);
        int visualH = (int)(hudH * scale);

        int x, y;
        if (GalveNiaConfig.useCustomPos) {
            x = GalveNiaConfig.posX;
            y = GalveNiaConfig.posY;
        } else {
            x = screenW - visualW - MARGIN;
            y = MARGIN;
        }
        x = Math.max(0, Math.min(x, screenW - visualW));
        y = Math.max(0, Math.min(y, screenH - visualH));

        // Publish bounds (visual pixels for mouse drag)
        hudX = x; hudY = y; hudVisW = visualW; hudVisH = visualH;

        // Reset interaction state
        hasPageRow    = false;
        hasBuilderNav = false;
        hasTabBar     = false;
        // ── Interactive row hit-testing ───────────────────────────────────
        rowScreenBounds.clear();
        lastPageEntries.clear();

        // ── Marquee phase (4s cycle: 1s pause, 2s scroll, 1s pause at end) ──
        float mPhase = marqueePhase();

        // ── Scaled drawing (pose, translate, scale) ───────────────────────────
        // +400 Z so the HUD draws above other GUI elements.
        // popPose() before g.renderTooltip() so the tooltip is not in the translated pass.
        g.pose().pushPose();
        g.pose().translate(x, y, 400f);
        g.pose().scale(scale, scale, 1.0f);

        // Background
        int bgColor = (GalveNiaConfig.bgOpacity << 24) | 0x000000;

        g.fill(0, 0, dynW, hudH, fa(bgColor));

        int lineY = PADDING;  // top padding above the builder name

        // Builder name + left/right arrows (visible only with multiple builders)
        if (multi) {
            String prev = "◄";
            String next = "►";
            String bName = GalveNiaData.builderName;
            String idxStr = " (" + (GalveNiaData.activeIndex + 1) + "/" + GalveNiaData.builders.size() + ")";
            int nameStart = PADDING + font.width(prev) + 2; // after ◄
            int nameEnd   = dynW - PADDING - font.width(next) - 2; // before ►
            int nameAvail = nameEnd - nameStart;
            // Center the COMBINED text (name + idx)
            int idxW = font.width(idxStr);
            int nameMaxW = Math.max(1, nameAvail - idxW - 1);
            while (font.width(bName) > nameMaxW && bName.length() > 1)
                bName = bName.substring(0, bName.length() - 1);
            int labelW = font.width(bName) + idxW;
            int bNameX = nameStart + Math.max(0, (nameAvail - labelW) / 2);
            drawText(g, font, prev,    PADDING, lineY, fa(0xFFAAAAAA));
            drawText(g, font, bName,    bNameX, lineY, fa(0xFFFFAA00));
            drawText(g, font, idxStr,   bNameX + font.width(bName), lineY, fa(0xFFAAAAAA));
            drawText(g, font, next,    dynW - PADDING - font.width(next), lineY, fa(0xFFAAAAAA));
            // Register nav bounds
            builderNavY = y + (int)(lineY * scale);
            builderNavH = (int)(ROW_HEIGHT * scale);
            hasBuilderNav = true;
        } else {
            String title = GalveNiaData.builderName.isEmpty() ? "GalveNia" : GalveNiaData.builderName;
            int maxTW = dynW - PADDING * 2;
            String tt = truncate(font, title, maxTW);
            drawText(g, font, tt, (dynW - font.width(tt)) / 2, lineY, fa(0xFFFFAA00));
        }
        lineY += ROW_HEIGHT;

        if (activeTab == 0) {
        // ── Builder tab ──
        // ── Task name ────────────────────────────────────────────────────
        if (hasTask) {
            String task = GalveNiaData.taskName;
            int maxTW = dynW - PADDING * 2;
            String display = truncate(font, task, maxTW);
            drawText(g, font, display, (dynW - font.width(display)) / 2, lineY, fa(0xFFCCCCCC));
            lineY += ROW_HEIGHT;
        }

        // ── Separator ────────────────────────────────────────────────────
        lineY += 2;
        g.fill(PADDING, lineY, dynW - PADDING, lineY + 1, fa(0x88FFFFFF));
        lineY += 3;

        // ── Resource rows ─────────────────────────────────────────────────
        // Item icons are drawn at 0.5× scale, so their coordinates are doubled.

        final int ICON_COL   = 12;   // logical px from HUD left edge
        final int STATUS_COL = 10;   // width of status column (✔✘~⚒)
        // Quantity and tag columns are right-aligned, sized per page from actual content width.

        // ── Empty list: completion message or "no data" ───────────────────
        if (noData) {
            if (GalveNiaData.taskCompleted) {
                String doneMsg = net.minecraft.network.chat.Component.translatable("galvenia.hud.construction_done").getString();
                drawText(g, font, doneMsg, (dynW - font.width(doneMsg)) / 2, lineY + 1, fa(0xFF55FF55));
                lineY += ROW_HEIGHT;
                // Countdown bar: width proportional to remaining time (7s total)
                if (taskDoneTimestamp > 0) {
                    long elapsed = System.currentTimeMillis() - taskDoneTimestamp;
                    float remain  = Math.max(0f, 1f - (float)elapsed / (float)TASK_DONE_DELAY_MS);
                    int cbW = dynW - PADDING * 2;
                    g.fill(PADDING, lineY, PADDING + (int)(cbW * remain), lineY + 2, fa(0xFF55FF55));
                    g.fill(PADDING + (int)(cbW * remain), lineY, dynW - PADDING, lineY + 2, fa(0xFF333333));
                    lineY += 4;
                }
            } else {
                // Indent past ICON_COL so text aligns with resource item names
                String txt = net.minecraft.network.chat.Component.translatable("galvenia.hud.no_data").getString();
                drawText(g, font, txt, ICON_COL + 16, lineY + 1, fa(0xFF888888));
                lineY += ROW_HEIGHT;
            }
        }

        // Scale for tag symbols
        final float TAG_SCALE = 1.4f;
        // Gap between the quantity column and the tag zone
        final int   TAG_GAP = 3;
        // Pre-compute fixed column widths
        int slashWConst  = font.width("/");
        int maxHaveW = font.width("0"), maxNeededW = font.width("0");
        // dynTagZone: max tag-zone width across all rows on this page
        int dynTagZone = 0;
        for (GalveNiaData.ResourceEntry e : page) {
            int avail = e.inStorage + e.inInventory + e.inBuilderInventory;
            maxHaveW     = Math.max(maxHaveW, font.width(String.valueOf(avail)));
            maxNeededW   = Math.max(maxNeededW, font.width(String.valueOf(e.needed)));
            int tw = 0;
            if (e.inStorage > 0)         tw += (int)(font.width("⊕") * TAG_SCALE) + 2;
            if (e.inBuilderInventory > 0) tw += (int)(font.width("⊙") * TAG_SCALE) + 2;
            if (e.inTransit > 0)          tw += (int)(font.width("↑" + e.inTransit) * TAG_SCALE) + 1;
            if (e.inWaiting > 0)          tw += (int)(font.width("!" + e.inWaiting) * TAG_SCALE) + 1;
            if (e.status == GalveNiaData.Status.MISSING && !GalveNiaData.isCraftableByColony(e)) tw += (int)(font.width("?") * TAG_SCALE) + 1;
            dynTagZone = Math.max(dynTagZone, tw);
        }
        dynTagZone += (dynTagZone > 0 ? 3 : 0);  // gap between qty text and the tag zone
        final int TAG_ZONE = dynTagZone;
        int DYN_HAVE_W   = maxHaveW + 1;    // +1 px spacing
        int DYN_NEEDED_W = maxNeededW + 1;    // +1 px spacing

        for (GalveNiaData.ResourceEntry entry : page) {
            int color; String statusSym;
            switch (entry.status) {
                case COMPLETE -> { color = 0xFF55FF55; statusSym = "✔"; }
                case MISSING  -> { color = 0xFFFF5555; statusSym = "✘"; }
                case PARTIAL  -> { color = 0xFFFFFF55; statusSym = "~";  }
                case MANUAL   -> { color = 0xFF55FFFF; statusSym = "⚒";  }
                default       -> { color = 0xFFFF5555; statusSym = "✘"; }
            }
            color = fa(color);

            int avail  = entry.inStorage + entry.inInventory + entry.inBuilderInventory;
            String qty = avail + "/" + entry.needed;

            // 1) Item icon at 0.5× scale
            if (!entry.item.isEmpty()) {
                g.pose().pushPose();
                g.pose().scale(0.5f, 0.5f, 1.0f);
                g.renderItem(entry.item, ICON_COL, lineY * 2);
                g.pose().popPose();
            }

            // 2) Status symbol at 1× scale
            drawText(g, font, statusSym, ICON_COL + 6, lineY + 1, color);

            // 3) Tag icons at 1.4× scale drawn in the right-hand tag zone
            int tagStart = dynW - PADDING - TAG_ZONE;
            int tagCursor = tagStart;

            // ⊕ storage
            if (entry.inStorage > 0) {
                drawTextScaled(g, font, "⊕", tagCursor, lineY + 1, fa(0xFF00FFFF), TAG_SCALE);
                tagCursor += (int)(font.width("⊕") * TAG_SCALE) + 1;
            }
            // ⊙ builder inventory
            if (entry.inBuilderInventory > 0) {
                drawTextScaled(g, font, "⊙", tagCursor, lineY + 1, fa(0xFFFFCC44), TAG_SCALE);
                tagCursor += (int)(font.width("⊙") * TAG_SCALE) + 1;
            }
            // ↑ in transit
            if (entry.inTransit > 0) {
                String t = "↑" + entry.inTransit;
                drawTextScaled(g, font, t, tagCursor, lineY + 1, fa(0xFFFFAA00), TAG_SCALE);
                tagCursor += (int)(font.width(t) * TAG_SCALE) + 1;
            }
            // ! waiting
            if (entry.inWaiting > 0) {
                String wl = "!" + entry.inWaiting;
                drawTextScaled(g, font, wl, tagCursor, lineY + 1, fa(0xFFFF8844), TAG_SCALE);
                tagCursor += (int)(font.width(wl) * TAG_SCALE) + 1;
            }
            // ? colony cannot craft this item — player must do it manually
            if (entry.status == GalveNiaData.Status.MISSING && !GalveNiaData.isCraftableByColony(entry)) {
                drawTextScaled(g, font, "?", tagCursor, lineY + 1, fa(0xFFFF6622), TAG_SCALE);
            }

            // 4) Qty: split qty into have (left of /) and needed (right of /)
            //    have is right-aligned to the slash, needed left-aligned after it,
            //    so "0/9" and "10/10" share the same "/" X
            int qtyRight  = tagStart - TAG_GAP;   // qty right edge (before tag)
            int slashX    = qtyRight - DYN_NEEDED_W - slashWConst; // slash X position
            int slashIdx  = qty.indexOf('/');
            if (slashIdx >= 0) {
                String have = qty.substring(0, slashIdx);
                String needed = qty.substring(slashIdx + 1);
                int haveW_px   = font.width(have);
                int neededW_px = font.width(needed);
                drawText(g, font, have,   slashX - haveW_px,             lineY + 1, color);
                drawText(g, font, "/",    slashX,                        lineY + 1, color);
                drawText(g, font, needed, slashX + slashWConst,          lineY + 1, color);
            } else {
                int qW = font.width(qty);
                drawText(g, font, qty, qtyRight - qW, lineY + 1, color);
            }

            // 5) Name: left-aligned, scrolling marquee if too long
            // Keep a gap before the quantity column
            int rightCursor = slashX - DYN_HAVE_W - 3;
            // Name left-aligned after the status symbol; stops before qty column
            int nameX    = ICON_COL + STATUS_COL + 6;
            int nameMaxW = rightCursor - nameX;
            if (nameMaxW > 0) {
                int nameW = font.width(entry.name);
                if (nameW <= nameMaxW) {
                    drawText(g, font, entry.name, nameX, lineY + 1, color);
                } else {
                    drawMarquee(g, font, entry.name, nameW, nameX, lineY + 1, nameMaxW, ROW_HEIGHT, color, mPhase, x, y, scale);
                }
            }

            // Register interactive bounds + entry for tooltip & right-click
            rowScreenBounds.add(new int[]{y + (int)(lineY * scale), y + (int)((lineY + ROW_HEIGHT) * scale)});
            lastPageEntries.add(entry);

            // Flash: subtle white highlight on entries that just
            // changed status. 500ms total.
            Long ft = flashTimestamps.get(entry.name + "|" + entry.needed);
            if (ft != null) {
                long ftElapsed = System.currentTimeMillis() - ft;
                if (ftElapsed < 500) {
                    float fp   = 1.0f - ((float)ftElapsed / 500.0f); // 1.0→0.0
                    int   fla  = (int)(0x55 * fp * fadeAlpha); // max ~33% white
                    if (fla > 0) {
                        g.fill(PADDING, lineY, dynW - PADDING, lineY + ROW_HEIGHT, (fla << 24) | 0xFFFFFF);
                    }
                }
            }

            lineY += ROW_HEIGHT;
        }

        // ── Delivered % ───────────────────────────────────────────────────
        int barW = dynW - PADDING * 2;
        if (!GalveNiaData.taskCompleted) {
            int pct = totalNeeded > 0 ? (int)((float)totalHave / totalNeeded * 100) : 0;
            String pctStr = net.minecraft.network.chat.Component.translatable("galvenia.hud.delivered", pct).getString();
            drawText(g, font, pctStr, (dynW - font.width(pctStr)) / 2, lineY, fa(0xFF55AA55));
            lineY += ROW_HEIGHT;
            // Delivered progress bar
            int prog = totalNeeded > 0 ? (int)((float)totalHave / totalNeeded * barW) : 0;
            g.fill(PADDING, lineY, PADDING + prog,    lineY + 2, fa(0xFF55AA55));
            g.fill(PADDING + prog, lineY, dynW - PADDING, lineY + 2, fa(0xFF333333));
            lineY += 4;
        }
        // (taskCompleted: countdown bar is rendered in the noData block above)

        // ── Construction Progress bar + percentage ─────────────────────────────
        if (hasBuildProgress) {
            int bpPct = (int)(GalveNiaData.buildProgress * 100);
            String bpStr = net.minecraft.network.chat.Component.translatable("galvenia.hud.construction", bpPct).getString();
            drawText(g, font, bpStr, (dynW - font.width(bpStr)) / 2, lineY, fa(0xFF5599FF));
            lineY += ROW_HEIGHT;
            int bpProg = (int)(GalveNiaData.buildProgress * barW);
            g.fill(PADDING, lineY, PADDING + bpProg,    lineY + 2, fa(0xFF5599FF));
            g.fill(PADDING + bpProg, lineY, dynW - PADDING, lineY + 2, fa(0xFF333333));
            lineY += 4;
        }

        // ── Page nav row ──────────────────────────────────────────────────
        if (showPage) {
            String ps = "◄ " + (GalveNiaData.currentPage + 1) + "/" + pages + " ►";
            int psW = font.width(ps);
            drawText(g, font, ps, (dynW - psW) / 2, lineY, fa(0xFF888888));
            pageRowY = y + (int)(lineY * scale);
            pageRowH = (int)(ROW_HEIGHT * scale);
            hasPageRow = true;
            lineY += ROW_HEIGHT;
        }

        } else {
            // ── Recipe tab ─────────
            // Task name
            if (hasTask) {
                String task = GalveNiaData.taskName;
                int maxTW = dynW - PADDING * 2;
                String display = truncate(font, task, maxTW);
                int taskX = multi ? (dynW - font.width(display)) / 2 : PADDING;
                drawText(g, font, display, taskX, lineY, fa(0xFFCCCCCC));
                lineY += ROW_HEIGHT;
            }

            // Separator
            lineY += 2;
            g.fill(PADDING, lineY, dynW - PADDING, lineY + 1, fa(0x88FFFFFF));
            lineY += 3;

            // Search field (interactive — receives ScreenEvent.KeyPressed)
            final int SEARCH_H = 11;
            // Blinking cursor appended while in search mode
            String cursor = (System.currentTimeMillis() / 500) % 2 == 0 ? "_" : " ";
            String sfText = recipeSearch.isEmpty() ? "/ Rechercher..." : "/ " + recipeSearch + cursor;
            int sfCol = recipeSearch.isEmpty() ? 0xFF555555 : 0xFFCCCCCC;

            g.fill(PADDING, lineY - 1, dynW - PADDING, lineY + ROW_HEIGHT, fa(0x22FFFFFF));
            drawText(g, font, sfText, PADDING + 2, lineY, fa(sfCol));
            lineY += SEARCH_H + 3;

            // Recipe rows (current page)
            if (rl.isEmpty()) {
                String msg = recipeSearch.isEmpty()
                        ? (GalveNiaData.crafterScanDone ? "Aucune recette connue" : "Scan en cours...")
                        : "Aucun résultat pour \"" + recipeSearch + "\"";
                drawText(g, font, msg, PADDING, lineY, fa(0xFF888888));
                lineY += ROW_HEIGHT;
            } else {
                recipePage = Math.max(0, Math.min(recipePage, rPages - 1));
                int rStart = recipePage * RECIPE_ROWS;
                int rEnd   = Math.min(rStart + RECIPE_ROWS, rl.size());
                for (int ri = rStart; ri < rEnd; ri++) {
                    drawText(g, font, rl.get(ri), PADDING, lineY, fa(0xFFCCCCCC));
                    lineY += ROW_HEIGHT;
                }
                // Page nav (centered arrows)
                if (rPages > 1) {
                    String ps = "◄ " + (recipePage + 1) + "/" + rPages + " ►";
                    drawText(g, font, ps, (dynW - font.width(ps)) / 2, lineY, fa(0xFF888888));
                    pageRowY = y + (int)(lineY * scale);
                    pageRowH = (int)(ROW_HEIGHT * scale);
                    hasPageRow = true;
                    lineY += ROW_HEIGHT;
                }
            }
        }

        // ── Tab bar: [ Builder ]  [ Recipe ] ─────────────────────────────
        String bLbl = "Builder";
        String rLbl = "Recipe";
        int bW   = font.width(bLbl);
        int rW   = font.width(rLbl);
        int sep  = 14; // gap between the two labels
        int bX   = (dynW - bW - sep - rW) / 2;
        int rX   = bX + bW + sep;

        if (activeTab == 0) g.fill(bX - 2, lineY - 1, bX + bW + 2, lineY + ROW_HEIGHT - 1, fa(0x33FFFFFF));
        if (activeTab == 1) g.fill(rX - 2, lineY - 1, rX + rW + 2, lineY + ROW_HEIGHT - 1, fa(0x33FFFFFF));

        drawText(g, font, bLbl, bX, lineY, activeTab == 0 ? fa(0xFFFFAA00) : fa(0xFF666666));
        drawText(g, font, "|",  bX + bW + sep / 2 - 1,       lineY, fa(0xFF444444));
        drawText(g, font, rLbl, rX, lineY, activeTab == 1 ? fa(0xFFFFAA00) : fa(0xFF666666));

        tabBarY  = y + (int)(lineY * scale);
        tabBarH  = (int)(ROW_HEIGHT * scale);
        tabSplitX = x + (int)((bX + bW + sep / 2) * scale);
        hasTabBar = true;
        lineY += ROW_HEIGHT;

        // ── Separator anchor bar ──────────────────────────────────────────
        g.fill(PADDING, lineY, dynW - PADDING, lineY + 1, fa(0x88FFFFFF));
        lineY += 4;

        // ── Resize handle (only when a GUI is open, local coords) ─────────
        if (net.minecraft.client.Minecraft.getInstance().screen != null || isResizing) {
            int rx = dynW - 1, ry2 = hudH - 1;
            for (int i = 0; i < 6; i++) {
                g.fill(rx - i, ry2 - (5 - i), rx - i + 1, ry2 + 1, fa(isResizing ? 0xFFFFFFFF : 0xFF888888));
            }
        }

        // pop scaled context before tooltip (tooltip z-depth is independent of scale)
        g.pose().popPose();

        // ── Tooltip (render in logical screen coords — outside translated space) ──
        // Shown when a GUI is open and cursor hovers a resource row.
        if (mc.screen != null && !lastPageEntries.isEmpty()) {
            double[] cursor = cursorPos();
            double mouseX = cursor[0], mouseY = cursor[1];
            // hudX/hudVisW already in visual (scaled) pixels
            if (mouseX >= hudX && mouseX < hudX + hudVisW) {
                for (int i = 0; i < rowScreenBounds.size(); i++) {
                    int[] rb = rowScreenBounds.get(i);
                    if (mouseY >= rb[0] && mouseY < rb[1]) {
                        renderEntryTooltip(g, font, lastPageEntries.get(i), hudX, hudVisW, screenW, (int)mouseY);
                        break;
                    }
                }
            }
        }
    }

    // ── Scrolling marquee ─────────────────────────────────────────────────────

    // Draw a long text item with scrolling scissor.
    // Content is in content space (inside pushPose); hx/hy/scale map to screen for scissor.
    // Cycle: 1s static → 2s scroll left → 1s static at end → restart.
    private static void drawMarquee(net.minecraft.client.gui.GuiGraphics g, Font font, String text,
                                     int textW, int lx, int ly, int maxW, int rowH, int color,
                                     float phase, int hx, int hy, float sc) {
        int scrollOff = (int)(phase * (textW - maxW));
        // Map content coords → screen for the scissor
        int sx1 = hx + (int)(lx          * sc);
        int sy1 = hy + (int)(ly          * sc);
        int sx2 = hx + (int)((lx + maxW) * sc);
        int sy2 = hy + (int)((ly + rowH) * sc);
        g.enableScissor(sx1, sy1, sx2, sy2);
        g.pose().pushPose();
        g.pose().translate(-scrollOff, 0, 0);
        drawText(g, font, text, lx, ly, color);
        g.pose().popPose();
        g.disableScissor();
    }

    // 4s cycle: 0 for 1s, 0→1 over 2s, 1 for 1s
    private static float marqueePhase() {
        long t = System.currentTimeMillis() % 4000;
        if (t < 1000) return 0f;
        if (t < 3000) return (t - 1000) / 2000f;
        return 1f;
    }

    // Truncate text to fit maxW px — uses "…" at the end
    private static String truncate(Font font, String text, int maxW) {
        if (font.width(text) <= maxW) return text;
        String ellipsis = "…";
        int budget = maxW - font.width(ellipsis);
        while (font.width(text) > budget && text.length() > 1)
            text = text.substring(0, text.length() - 1);
        return text + ellipsis;
    }

    // Switch to the next non-completed builder after the current task completes.
    // Returns false if all other builders are complete (caller should close).
    private static boolean tryAutoSwitchToActiveBuilder() {
        int size = GalveNiaData.builders.size();
        if (size <= 1) return false;  // 0 or 1 builder — nowhere to switch, close
        int current = GalveNiaData.activeIndex;
        for (int i = 1; i < size; i++) {
            int next = (current + i) % size;
            GalveNiaData.BuilderSnapshot snap = GalveNiaData.builders.get(next);
            if (!snap.taskCompleted) {
                GalveNiaData.switchBuilder(next);
                GalveNia.LOGGER.info("GalveNia : auto-switch vers builder '{}'", snap.builderName);
                return true;
            }
        }
        return false;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static int countVisible() { return GalveNiaData.entries.size(); }

    private static int totalPages(int total) {
        int limit = GalveNiaConfig.maxRows;
        return (limit <= 0 || total <= limit) ? 1 : (int)Math.ceil((double)total / limit);
    }

    // Cursor position in GUI-scaled screen coordinates, read from GLFW
    private static double[] cursorPos() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        double gs = mc.getWindow().getGuiScale();
        double[] rx = {0}, ry = {0};
        GLFW.glfwGetCursorPos(mc.getWindow().getWindow(), rx, ry);
        return new double[]{rx[0] / gs, ry[0] / gs};
    }

    private static boolean overHUD(double mx, double my) {
        return mx >= hudX && mx < hudX + hudVisW && my >= hudY && my < hudY + hudVisH;
    }

    private static boolean inResizeHandle(double mx, double my) {
        return mx >= hudX + hudVisW - RESIZE_HIT && mx < hudX + hudVisW
            && my >= hudY + hudVisH - RESIZE_HIT && my < hudY + hudVisH;
    }

    // ── Entry tooltip ─────────────────────────────────────────────────────────

    private static void renderEntryTooltip(net.minecraft.client.gui.GuiGraphics g, Font font,
            GalveNiaData.ResourceEntry e, int hx, int hvw, int scrW, int my) {
        List<net.minecraft.network.chat.Component> lines = new ArrayList<>();
        lines.add(net.minecraft.network.chat.Component.literal(e.name).withStyle(net.minecraft.ChatFormatting.WHITE));
        if (e.inStorage > 0) {
            String storKey = GalveNiaWarehouse.warehouseScanDone
                    ? "galvenia.tooltip.warehouse" : "galvenia.tooltip.available";
            lines.add(net.minecraft.network.chat.Component
                    .translatable(storKey, e.inStorage)
                    .withStyle(net.minecraft.ChatFormatting.AQUA));
        }
        if (e.inBuilderInventory > 0) lines.add(net.minecraft.network.chat.Component
                .translatable("galvenia.tooltip.builder", e.inBuilderInventory).withStyle(net.minecraft.ChatFormatting.YELLOW));
        if (e.inInventory > 0)        lines.add(net.minecraft.network.chat.Component
                .translatable("galvenia.tooltip.hand", e.inInventory).withStyle(net.minecraft.ChatFormatting.WHITE));
        if (e.inTransit > 0)          lines.add(net.minecraft.network.chat.Component
                .translatable("galvenia.tooltip.transit", e.inTransit).withStyle(net.minecraft.ChatFormatting.GOLD));
        if (e.inWaiting > 0)          lines.add(net.minecraft.network.chat.Component
                .translatable("galvenia.tooltip.waiting", e.inWaiting).withStyle(net.minecraft.ChatFormatting.RED));
        lines.add(net.minecraft.network.chat.Component
                .translatable("galvenia.tooltip.needed", e.needed).withStyle(net.minecraft.ChatFormatting.GRAY));

        // Find max tooltip width to position it fully on-screen
        int maxW = 0;
        for (net.minecraft.network.chat.Component c : lines) maxW = Math.max(maxW, font.width(c));

        // Preferred X: left of HUD if HUD is in right half, right of HUD otherwise
        boolean hudOnLeft = (hx + hvw / 2) < (scrW / 2);
        int tipX;
        if (hudOnLeft) {
            tipX = hx + hvw - 7;                              // right of HUD
            if (tipX + 12 + maxW + 8 > scrW) tipX = Math.max(5, hx - maxW - 30); // flip if off-screen
        } else {
            tipX = Math.max(5, hx - maxW - 30);              // left of HUD
            if (tipX <= 5) tipX = hx + hvw - 7;              // flip if too close to edge
        }

        g.renderTooltip(font, lines, java.util.Optional.empty(), tipX, my);
    }

    // ── JEI right-click ───────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onScreenRightClick(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!GalveNiaConfig.visible) return;
        if (event.getButton() != 1) return;
        if (!overHUD(event.getMouseX(), event.getMouseY())) return;
        if (!net.neoforged.fml.ModList.get().isLoaded("jei")) return;

        double my = event.getMouseY();
        for (int i = 0; i < rowScreenBounds.size(); i++) {
            int[] b = rowScreenBounds.get(i);
            if (my >= b[0] && my < b[1]) {
                GalveNiaData.ResourceEntry entry = lastPageEntries.get(i);
                if (!entry.item.isEmpty()) {
                    GalveNiaJeiPlugin.showRecipes(entry.item);
                    event.setCanceled(true);
                }
                return;
            }
        }
    }

    // ── Drawing primitives ────────────────────────────────────────────────────

    // Draw text with the Minecraft default bitmap font
    private static void drawText(net.minecraft.client.gui.GuiGraphics g, Font font, String text, int x, int y, int color) {
        g.drawString(font, net.minecraft.network.chat.Component.literal(text)
                .withStyle(net.minecraft.network.chat.Style.EMPTY.withFont(FONT_ID)), x, y, color, true);
    }

    /** Draw text at an arbitrary scale using the MC bitmap font.
     *  Translates + scales by sc so the text occupies (x, y) in the outer coordinate space. */
    private static void drawTextScaled(net.minecraft.client.gui.GuiGraphics g, Font font, String text, int x, int y, int color, float sc) {
        g.pose().pushPose();
        // Vertically offset so the text stays centered on the row regardless of scale.
        // At scale 1.0 the offset is 0; at 1.4 it lifts the text up so it doesn't go below.
        g.pose().translate(x, y + font.lineHeight * (1.0f - sc) / 2f, 0);
        g.pose().scale(sc, sc, 1.0f);
        g.drawString(font, net.minecraft.network.chat.Component.literal(text)
                .withStyle(net.minecraft.network.chat.Style.EMPTY.withFont(FONT_ID)), 0, 0, color, true);
        g.pose().popPose();
    }

    // Apply fade alpha to an ARGB color
    private static int fa(int argbColor) {
        if (fadeAlpha >= 1.0f) return argbColor;
        int a = (int)(((argbColor >> 24) & 0xFF) * fadeAlpha);
        return (a << 24) | (argbColor & 0x00FFFFFF);
    }

    // ── Recipe cache ──────────────────────────────────────────────────────────

    private static List<String> recipeList() {
        int sz = GalveNiaData.craftableByColony.size();
        if (recipeCache == null || recipeCacheSz != sz) {
            recipeCacheSz = sz;
            recipeCache = GalveNiaData.craftableByColony.stream()
                    .filter(s -> !s.contains(":"))
                    .map(s -> s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1))
                    .sorted().collect(java.util.stream.Collectors.toList());
            recipeFiltered = null;
        }
        if (recipeSearch.isEmpty()) return recipeCache;
        if (recipeFiltered == null || !recipeSearch.equals(recipeFilteredKey)) {
            recipeFilteredKey = recipeSearch;
            String q = recipeSearch.toLowerCase();
            recipeFiltered = recipeCache.stream()
                    .filter(s -> s.toLowerCase().contains(q))
                    .collect(java.util.stream.Collectors.toList());
        }
        return recipeFiltered;
    }
}
