/*
 * Shows a searchable, filterable, sortable list of biomes and lets the user switch each one
 * between enabled and disabled, sending every change and any reload request to the server. The
 * constructor copies the biome entries and the disabled set, then builds the mod and dimension
 * option lists. init places every widget from a freshly computed ScreenLayout. Every search edit,
 * filter or sort change, toggle and replaceDisabledBiomes call goes through refreshList, which
 * reapplies all filters to allBiomes, re-sorts, repopulates BiomeList and restores the scroll
 * offset and the selected biome. Rows read the shared disabledBiomes set each frame, so labels and
 * colors follow its current contents.
 */
package com.example.biomeremover.client.screen;

import com.example.biomeremover.biome.BiomeRegistryHelper;
import com.example.biomeremover.network.NetworkHandler;
import com.example.biomeremover.network.server.ReloadConfigC2SPacket;
import com.example.biomeremover.network.server.UpdateBiomeStateC2SPacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class BiomeRemoverScreen extends Screen {
    /**
     * Sentinel meaning no namespace restriction; it always heads availableNamespaces, and
     * refreshList skips the namespace check while namespaceFilter equals it.
     */
    private static final String ALL_MODS = "*";
    /**
     * Sentinel meaning no dimension restriction, held in its own option list and compared by value
     * in refreshList.
     */
    private static final String ALL_DIMENSIONS = "*";

    private static final int CONTROL_HEIGHT = 20;
    private static final int CONTROL_SPACING = 10;
    private static final int SCREEN_SIDE_PADDING = 16;
    /**
     * Upper bound for the content width; layout clamps the width between 220 and this value.
     */
    private static final int CONTENT_MAX_WIDTH = 820;
    /**
     * Height of each list row, also used by layout as the floor for the list area: at least one
     * row plus 4 pixels.
     */
    private static final int ENTRY_HEIGHT = 44;
    private static final int ENTRY_BUTTON_WIDTH = 80;
    private static final int ENTRY_BUTTON_HEIGHT = 20;
    private static final int ENTRY_HORIZONTAL_PADDING = 6;
    private static final int ENTRY_TEXT_GAP = 8;
    /**
     * Fixed width of the column that holds the state and dimension text, between the name text and
     * the toggle button.
     */
    private static final int ENTRY_INFO_WIDTH = 108;
    /**
     * Rows are this many pixels narrower than the list itself; the scrollbar sits 6 pixels in from
     * the list's right edge.
     */
    private static final int LIST_ROW_WIDTH_REDUCTION = 14;

    /**
     * Ids currently disabled on this client; toggleBiome adds or removes single ids,
     * replaceDisabledBiomes swaps the whole contents, and rows and the STATE comparator read it.
     */
    private final Set<ResourceLocation> disabledBiomes = new LinkedHashSet<>();
    /**
     * Full unfiltered entry list, filled once in the constructor; refreshList never changes it and
     * builds a filtered copy each time.
     */
    private final List<BiomeRegistryHelper.BiomeEntry> allBiomes = new ArrayList<>();
    /**
     * Option lists handed to the mod and dimension cycle buttons; index 0 is always the matching
     * sentinel.
     */
    private final List<String> availableNamespaces = new ArrayList<>();
    private final List<String> availableDimensions = new ArrayList<>();

    private EditBox searchBox;
    private CycleButton<StateFilter> stateFilterButton;
    private CycleButton<String> modFilterButton;
    private CycleButton<String> dimensionFilterButton;
    private CycleButton<SortMode> sortButton;
    private Button reloadButton;
    private Button doneButton;
    private BiomeList biomeList;

    /**
     * Filter, sort and selection state live in fields rather than in the widgets, because init
     * recreates the widgets and reads these values back as their initial values.
     */
    private StateFilter stateFilter = StateFilter.ALL;
    private String namespaceFilter = ALL_MODS;
    private String dimensionFilter = ALL_DIMENSIONS;
    private SortMode sortMode = SortMode.NAME;
    /**
     * Id of the last clicked or toggled biome, used to reselect its row after each rebuild; null
     * means no selection.
     */
    private ResourceLocation selectedBiomeId;

    /**
     * rebuildFilterOptions must run here, before init, since the mod and dimension cycle buttons
     * take their values and initial choice from the lists it fills.
     */
    public BiomeRemoverScreen(Component title, List<BiomeRegistryHelper.BiomeEntry> biomes, Set<ResourceLocation> disabledBiomes) {
        super(title);
        this.allBiomes.addAll(biomes);
        this.disabledBiomes.addAll(disabledBiomes);
        this.rebuildFilterOptions();
    }

    @Override
    protected void init() {
        super.init();

        // init can run more than once on the same screen, so the old search text and scroll offset
        // are captured before the widgets are replaced.
        String searchValue = this.searchBox == null ? "" : this.searchBox.getValue();
        double previousScroll = this.biomeList == null ? 0.0D : this.biomeList.getScrollAmount();
        ScreenLayout layout = this.layout();

        this.searchBox = new EditBox(
            this.font,
            layout.contentLeft(),
            layout.searchY(),
            layout.contentWidth(),
            CONTROL_HEIGHT,
            Component.translatable("biomeremover.screen.search")
        );
        this.searchBox.setHint(Component.translatable("biomeremover.screen.search"));
        // Each edit refreshes the list; setValue below also fires this responder, and on the first
        // init biomeList is still null so refreshList returns at once.
        this.searchBox.setResponder(ignored -> this.refreshList());
        this.searchBox.setBordered(true);
        this.searchBox.setTextColor(0xFFFFFF);
        this.searchBox.setTextColorUneditable(0xA0A0A0);
        this.searchBox.setValue(searchValue);
        this.addRenderableWidget(this.searchBox);

        // The callback stores the chosen value in the field first, so refreshList and any later
        // init see it.
        this.stateFilterButton = this.addRenderableWidget(CycleButton.builder(StateFilter::label)
            .withValues(StateFilter.values())
            .withInitialValue(this.stateFilter)
            .create(
                layout.leftColumnX(),
                layout.firstFilterRowY(),
                layout.columnWidth(),
                CONTROL_HEIGHT,
                Component.translatable("biomeremover.screen.filter.state"),
                (button, value) -> {
                    this.stateFilter = value;
                    this.refreshList();
                }
            ));

        this.sortButton = this.addRenderableWidget(CycleButton.builder(SortMode::label)
            .withValues(SortMode.values())
            .withInitialValue(this.sortMode)
            .create(
                layout.rightColumnX(),
                layout.firstFilterRowY(),
                layout.columnWidth(),
                CONTROL_HEIGHT,
                Component.translatable("biomeremover.screen.filter.sort"),
                (button, value) -> {
                    this.sortMode = value;
                    this.refreshList();
                }
            ));

        // The initial namespaceFilter is always in availableNamespaces, because
        // rebuildFilterOptions falls back to the sentinel when it is not.
        this.modFilterButton = this.addRenderableWidget(CycleButton.builder(this::modFilterValue)
            .withValues(this.availableNamespaces)
            .withInitialValue(this.namespaceFilter)
            .create(
                layout.leftColumnX(),
                layout.secondFilterRowY(),
                layout.columnWidth(),
                CONTROL_HEIGHT,
                Component.translatable("biomeremover.screen.filter.mod"),
                (button, value) -> {
                    this.namespaceFilter = value;
                    this.refreshList();
                }
            ));

        this.dimensionFilterButton = this.addRenderableWidget(CycleButton.builder(this::dimensionFilterValue)
            .withValues(this.availableDimensions)
            .withInitialValue(this.dimensionFilter)
            .create(
                layout.rightColumnX(),
                layout.secondFilterRowY(),
                layout.columnWidth(),
                CONTROL_HEIGHT,
                Component.translatable("biomeremover.screen.filter.dimension"),
                (button, value) -> {
                    this.dimensionFilter = value;
                    this.refreshList();
                }
            ));

        // Only sends a request; the local disabled set stays as it is until replaceDisabledBiomes
        // is called.
        this.reloadButton = this.addRenderableWidget(Button.builder(Component.translatable("biomeremover.screen.reload"),
                button -> NetworkHandler.sendToServer(new ReloadConfigC2SPacket()))
            .bounds(layout.leftColumnX(), layout.footerButtonsY(), layout.columnWidth(), CONTROL_HEIGHT)
            .tooltip(Tooltip.create(Component.translatable("biomeremover.screen.reload_hint")))
            .build());

        this.doneButton = this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> this.onClose())
            .bounds(layout.rightColumnX(), layout.footerButtonsY(), layout.columnWidth(), CONTROL_HEIGHT)
            .build());

        // The list height is listBottom minus listTop, and its left edge is set separately through
        // setX.
        this.biomeList = new BiomeList(this.minecraft, layout.listWidth(), layout.listBottom() - layout.listTop(), layout.listTop(), layout.listBottom(), ENTRY_HEIGHT);
        this.biomeList.setX(layout.listLeft());
        this.addRenderableWidget(this.biomeList);

        // The list is filled before clamping so getMaxScroll reflects the new rows; for example a
        // saved offset of 300 with a new maximum of 120 becomes 120.
        this.refreshList();
        this.biomeList.setScrollAmount(Mth.clamp(previousScroll, 0.0D, this.biomeList.getMaxScroll()));
        this.setInitialFocus(this.searchBox);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The layout is recomputed each frame from width and height, giving the same positions
        // init used.
        ScreenLayout layout = this.layout();
        // Widgets draw first, so the title, labels, count and messages below appear over them.
        super.render(graphics, mouseX, mouseY, partialTick);

        // The translation receives two arguments: the number of rows now shown and the total
        // number of biomes.
        String countText = Component.translatable(
            "biomeremover.screen.count",
            this.biomeList.itemCount(),
            this.allBiomes.size()
        ).getString();

        graphics.drawCenteredString(this.font, this.title, this.width / 2, layout.titleY(), 0xFFFFFF);
        graphics.drawString(this.font,
            Component.translatable("biomeremover.screen.search.label"),
            layout.contentLeft(),
            layout.searchLabelY(),
            0xFFFFFF);
        graphics.drawString(this.font,
            Component.translatable("biomeremover.screen.list.label"),
            layout.contentLeft(),
            layout.listLabelY(),
            0xFFFFFF);
        this.drawRightAlignedString(graphics, countText, layout.contentRight(), layout.listLabelY(), 0xA0A0A0);
        // Divider drawn 5 pixels above the list's top edge.
        graphics.hLine(layout.contentLeft(), layout.contentRight() - 1, layout.listTop() - 5, 0xFF808080);

        // noteY is -1 when the screen is under 240 pixels tall, so the note line is left out on
        // short screens; otherwise it is trimmed to the list width.
        if (layout.noteY() > 0) {
            String noteText = this.trimToWidth(Component.translatable("biomeremover.screen.note").getString(), layout.listWidth());
            graphics.drawCenteredString(this.font, noteText, this.width / 2, layout.noteY(), 0xA0A0A0);
        }

        // The empty message is centered in the list area but never less than 20 pixels below its
        // top: a 60-pixel list with a 9-pixel line gives top+25, a 30-pixel list gives top+20.
        if (this.biomeList.itemCount() == 0) {
            graphics.drawCenteredString(
                this.font,
                Component.translatable("biomeremover.screen.no_biomes"),
                this.width / 2,
                layout.listTop() + Math.max(20, (layout.listBottom() - layout.listTop() - this.font.lineHeight) / 2),
                0xA0A0A0
            );
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The base handler runs first so the focused widget and the screen's own keys take
        // precedence.
        if (super.keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }

        // While the search box has focus, keys fall through unhandled so typing there never
        // toggles a biome.
        if (this.searchBox != null && this.searchBox.isFocused()) {
            return false;
        }

        BiomeRow selectedRow = this.biomeList == null ? null : this.biomeList.getSelected();
        if (selectedRow == null) {
            return false;
        }

        // These three key codes toggle the selected row and are consumed; any other key returns
        // false.
        if (keyCode == 257 || keyCode == 335 || keyCode == 32) {
            this.toggleBiome(selectedRow.biomeId());
            return true;
        }

        return false;
    }

    /**
     * Replaces the local disabled set wholesale and rebuilds the view; the selection survives
     * through selectedBiomeId.
     */
    public void replaceDisabledBiomes(Set<ResourceLocation> updatedDisabledBiomes) {
        this.disabledBiomes.clear();
        this.disabledBiomes.addAll(updatedDisabledBiomes);
        this.refreshList();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Namespaces are deduplicated and sorted case-insensitively after the sentinel; dimensions are
     * first split from each entry's comma-separated string, so "a, b" and "a" give the sentinel, a
     * and b. Filters whose value is no longer offered fall back to their sentinel.
     */
    private void rebuildFilterOptions() {
        this.availableNamespaces.clear();
        this.availableNamespaces.add(ALL_MODS);
        this.allBiomes.stream()
            .map(BiomeRegistryHelper.BiomeEntry::namespace)
            .distinct()
            .sorted(String.CASE_INSENSITIVE_ORDER)
            .forEach(this.availableNamespaces::add);

        this.availableDimensions.clear();
        this.availableDimensions.add(ALL_DIMENSIONS);
        this.allBiomes.stream()
            .flatMap(biome -> this.splitDimensions(biome.dimensions()).stream())
            .distinct()
            .sorted(String.CASE_INSENSITIVE_ORDER)
            .forEach(this.availableDimensions::add);

        if (!this.availableNamespaces.contains(this.namespaceFilter)) {
            this.namespaceFilter = ALL_MODS;
        }
        if (!this.availableDimensions.contains(this.dimensionFilter)) {
            this.dimensionFilter = ALL_DIMENSIONS;
        }
    }

    private void refreshList() {
        if (this.biomeList == null) {
            return;
        }

        double previousScroll = this.biomeList.getScrollAmount();
        // The query is trimmed and lowercased with Locale.ROOT; an empty query skips the text
        // check entirely.
        String query = this.searchBox == null ? "" : this.searchBox.getValue().trim().toLowerCase(Locale.ROOT);
        List<BiomeRegistryHelper.BiomeEntry> filteredBiomes = new ArrayList<>();
        for (BiomeRegistryHelper.BiomeEntry biome : this.allBiomes) {
            boolean disabled = this.disabledBiomes.contains(biome.id());
            if (!query.isEmpty()) {
                // Name, id and raw dimension string are searched together as one lowercase string,
                // so a query may match any of them or text spanning the joining spaces.
                String haystack = (biome.displayName() + " " + biome.id() + " " + biome.dimensions()).toLowerCase(Locale.ROOT);
                if (!haystack.contains(query)) {
                    continue;
                }
            }
            // ALL lets both states through; ENABLED drops disabled entries and DISABLED drops
            // enabled ones.
            if (this.stateFilter == StateFilter.ENABLED && disabled) {
                continue;
            }
            if (this.stateFilter == StateFilter.DISABLED && !disabled) {
                continue;
            }
            if (!ALL_MODS.equals(this.namespaceFilter) && !this.namespaceFilter.equals(biome.namespace())) {
                continue;
            }
            // Unlike the search, the dimension filter needs an exact match against one of the
            // split, trimmed parts.
            if (!ALL_DIMENSIONS.equals(this.dimensionFilter) && !this.matchesDimensionFilter(biome, this.dimensionFilter)) {
                continue;
            }
            filteredBiomes.add(biome);
        }

        // The comparator is built from the current disabled set, so STATE sorting reflects the
        // latest toggle.
        filteredBiomes.sort(this.sortMode.comparator(this.disabledBiomes));
        // The remembered id is reselected if its row is still visible; if it was filtered out, no
        // row is selected but selectedBiomeId keeps its value.
        this.biomeList.replaceBiomeEntries(filteredBiomes, this.selectedBiomeId);
        this.biomeList.setScrollAmount(Mth.clamp(previousScroll, 0.0D, this.biomeList.getMaxScroll()));
    }

    private boolean matchesDimensionFilter(BiomeRegistryHelper.BiomeEntry biome, String filter) {
        return this.splitDimensions(biome.dimensions()).contains(filter);
    }

    /**
     * Splits on commas, trims each part and drops empty ones, so "a, ,b" yields [a, b].
     */
    private List<String> splitDimensions(String dimensions) {
        return Arrays.stream(dimensions.split(","))
            .map(String::trim)
            .filter(part -> !part.isEmpty())
            .toList();
    }

    /**
     * The sentinel shows as the shared "all" label; any other value shows as its literal
     * namespace.
     */
    private Component modFilterValue(String value) {
        if (ALL_MODS.equals(value)) {
            return Component.translatable("biomeremover.screen.filter.all");
        }
        return Component.literal(value);
    }

    private Component dimensionFilterValue(String value) {
        if (ALL_DIMENSIONS.equals(value)) {
            return Component.translatable("biomeremover.screen.filter.all");
        }
        return Component.literal(value);
    }

    /**
     * Non-positive widths give an empty string and text that fits is returned unchanged. When the
     * width cannot even hold the ellipsis, the text is cut hard without one; otherwise it is cut
     * to the width minus the ellipsis and "..." is appended, e.g. 100 pixels with a 9-pixel
     * ellipsis keeps 91 pixels of text.
     */
    private String trimToWidth(String text, int maxWidth) {
        if (maxWidth <= 0) {
            return "";
        }
        if (this.font.width(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisWidth = this.font.width(ellipsis);
        if (maxWidth <= ellipsisWidth) {
            return this.font.plainSubstrByWidth(text, maxWidth);
        }
        return this.font.plainSubstrByWidth(text, maxWidth - ellipsisWidth) + ellipsis;
    }

    /**
     * The local set changes immediately, before any server reply; the packet carries the new
     * state, true meaning disable, and the toggled biome becomes the selection.
     */
    private void toggleBiome(ResourceLocation biomeId) {
        boolean disable = !this.disabledBiomes.contains(biomeId);
        if (disable) {
            this.disabledBiomes.add(biomeId);
        } else {
            this.disabledBiomes.remove(biomeId);
        }

        this.selectedBiomeId = biomeId;
        NetworkHandler.sendToServer(new UpdateBiomeStateC2SPacket(biomeId, disable));
        this.refreshList();
    }

    /**
     * Example at 427 by 240: contentWidth is clamp(395, 220, 820) = 395, contentLeft 16,
     * columnWidth 192, rightColumnX 218. With a 9-pixel line, listTop is 140, footer 212, noteY
     * 200 and listBottom max(188, 190) = 190.
     */
    private ScreenLayout layout() {
        int contentWidth = Mth.clamp(this.width - SCREEN_SIDE_PADDING * 2, 220, CONTENT_MAX_WIDTH);
        int contentLeft = (this.width - contentWidth) / 2;
        int contentRight = contentLeft + contentWidth;
        // Two equal columns separated by CONTROL_SPACING; integer division drops any odd pixel.
        int columnWidth = (contentWidth - CONTROL_SPACING) / 2;
        int titleY = 15;
        int searchLabelY = 32;
        int searchY = 44;
        int firstFilterRowY = searchY + CONTROL_HEIGHT + 6;
        int secondFilterRowY = firstFilterRowY + CONTROL_HEIGHT + 4;
        int listLabelY = secondFilterRowY + CONTROL_HEIGHT + 12;
        int listTop = listLabelY + this.font.lineHeight + 5;
        int footerButtonsY = this.height - 28;
        // The note row exists only on screens at least 240 tall; -1 signals its absence to render.
        int noteY = this.height >= 240 ? footerButtonsY - 12 : -1;
        // The list bottom leaves 22 pixels above the footer with a note and 10 without, but never
        // gives less than one row plus 4 pixels of list height.
        int listBottom = Math.max(listTop + ENTRY_HEIGHT + 4, footerButtonsY - (noteY > 0 ? 22 : 10));

        int leftColumnX = contentLeft;
        int rightColumnX = contentLeft + columnWidth + CONTROL_SPACING;

        return new ScreenLayout(
            titleY,
            contentLeft,
            contentRight,
            contentWidth,
            columnWidth,
            searchLabelY,
            searchY,
            leftColumnX,
            rightColumnX,
            firstFilterRowY,
            secondFilterRowY,
            listLabelY,
            contentLeft,
            contentWidth,
            listTop,
            listBottom,
            footerButtonsY,
            noteY
        );
    }

    /**
     * Draws text so it ends at the given x, by starting its own width to the left.
     */
    private void drawRightAlignedString(GuiGraphics graphics, String text, int right, int y, int color) {
        graphics.drawString(this.font, text, right - this.font.width(text), y, color);
    }

    /**
     * Lays a row out from its right edge: padding, the 80-pixel button, a gap, the 108-pixel info
     * column, another gap, then name text. For left 0, width 300: textLeft 6, buttonX 214,
     * infoRight 206, textRight 90, button vertically centered at top+12 in a 44-pixel row.
     */
    private EntryLayout entryLayout(int rowLeft, int rowTop, int rowWidth, int rowHeight) {
        int textLeft = rowLeft + ENTRY_HORIZONTAL_PADDING;
        int buttonX = rowLeft + rowWidth - ENTRY_HORIZONTAL_PADDING - ENTRY_BUTTON_WIDTH;
        int buttonY = rowTop + (rowHeight - ENTRY_BUTTON_HEIGHT) / 2;
        int infoRight = buttonX - ENTRY_TEXT_GAP;
        int infoLeft = infoRight - ENTRY_INFO_WIDTH;
        int textRight = infoLeft - ENTRY_TEXT_GAP;
        return new EntryLayout(textLeft, textRight, buttonX, buttonY, infoRight);
    }

    /**
     * State filter options in cycle order; the label is resolved from its translation key each
     * time it is shown.
     */
    private enum StateFilter {
        ALL("biomeremover.screen.filter.all"),
        ENABLED("biomeremover.screen.filter.enabled"),
        DISABLED("biomeremover.screen.filter.disabled");

        private final String translationKey;

        StateFilter(String translationKey) {
            this.translationKey = translationKey;
        }

        private Component label() {
            return Component.translatable(this.translationKey);
        }
    }

    /**
     * Sort options in cycle order; each builds its comparator on demand.
     */
    private enum SortMode {
        NAME("biomeremover.screen.sort.name"),
        MOD("biomeremover.screen.sort.mod"),
        DIMENSION("biomeremover.screen.sort.dimension"),
        STATE("biomeremover.screen.sort.state");

        private final String translationKey;

        SortMode(String translationKey) {
            this.translationKey = translationKey;
        }

        private Component label() {
            return Component.translatable(this.translationKey);
        }

        /**
         * Every mode ends with display name compared case-insensitively, then the id string, so
         * equal names still order the same way. STATE compares Booleans, putting enabled entries
         * (false) before disabled ones.
         */
        private Comparator<BiomeRegistryHelper.BiomeEntry> comparator(Set<ResourceLocation> disabledBiomes) {
            Comparator<BiomeRegistryHelper.BiomeEntry> fallback = Comparator
                .comparing(BiomeRegistryHelper.BiomeEntry::displayName, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(entry -> entry.id().toString());
            return switch (this) {
                case NAME -> fallback;
                case MOD -> Comparator
                    .comparing(BiomeRegistryHelper.BiomeEntry::namespace, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(fallback);
                // Sorts on the whole raw dimension string, not on its split parts.
                case DIMENSION -> Comparator
                    .comparing(BiomeRegistryHelper.BiomeEntry::dimensions, String.CASE_INSENSITIVE_ORDER)
                    .thenComparing(fallback);
                case STATE -> Comparator
                    .comparing((BiomeRegistryHelper.BiomeEntry entry) -> disabledBiomes.contains(entry.id()))
                    .thenComparing(fallback);
            };
        }
    }

    /**
     * Selection list whose rows are rebuilt by replaceBiomeEntries on every refresh.
     */
    private final class BiomeList extends ObjectSelectionList<BiomeRow> {
        private BiomeList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
            super(minecraft, width, height, top, itemHeight);
        }

        @Override
        public int getRowWidth() {
            // Row width is the list width less LIST_ROW_WIDTH_REDUCTION.
            return this.width - LIST_ROW_WIDTH_REDUCTION;
        }

        @Override
        protected int getScrollbarPosition() {
            return this.getRight() - 6;
        }

        /**
         * These empty overrides suppress the default background, separators and selection
         * highlight; BiomeRow draws its own fill, outline and divider.
         */
        @Override
        protected void renderListBackground(GuiGraphics graphics) {
        }

        @Override
        protected void renderListSeparators(GuiGraphics graphics) {
        }

        @Override
        protected void renderSelection(GuiGraphics graphics, int top, int width, int height, int outerColor, int innerColor) {
        }

        /**
         * Each call makes new rows, and with them new toggle buttons. Selection is cleared first
         * so no row from the old list stays selected, then the first row with the given id is
         * selected if present.
         */
        private void replaceBiomeEntries(List<BiomeRegistryHelper.BiomeEntry> biomes, ResourceLocation selectedBiomeId) {
            List<BiomeRow> rows = biomes.stream().map(BiomeRow::new).toList();
            super.replaceEntries(rows);
            super.setSelected(null);
            if (selectedBiomeId == null) {
                return;
            }

            for (BiomeRow row : rows) {
                if (row.biomeId().equals(selectedBiomeId)) {
                    super.setSelected(row);
                    break;
                }
            }
        }

        /**
         * Gives the enclosing screen the current row count, used for the count text and the empty
         * message.
         */
        private int itemCount() {
            return super.getItemCount();
        }
    }

    /**
     * One row per visible biome, holding the entry and its own toggle button.
     */
    private final class BiomeRow extends ObjectSelectionList.Entry<BiomeRow> {
        private final BiomeRegistryHelper.BiomeEntry biome;
        private final Button toggleButton;

        private BiomeRow(BiomeRegistryHelper.BiomeEntry biome) {
            this.biome = biome;
            // Built at the origin; its real position is set on every render, since a row's
            // position moves with scrolling.
            this.toggleButton = Button.builder(this.toggleLabel(), button -> BiomeRemoverScreen.this.toggleBiome(this.biome.id()))
                .bounds(0, 0, ENTRY_BUTTON_WIDTH, ENTRY_BUTTON_HEIGHT)
                .build();
        }

        @Override
        public void render(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
            // State is read from the shared set each frame rather than stored in the row.
            boolean disabled = BiomeRemoverScreen.this.disabledBiomes.contains(this.biome.id());
            String stateText = Component.translatable(disabled ? "biomeremover.screen.disabled" : "biomeremover.screen.enabled").getString();
            EntryLayout layout = BiomeRemoverScreen.this.entryLayout(left, top, width, height);
            boolean selected = BiomeRemoverScreen.this.biomeList.getSelected() == this;
            // The fill is chosen with selection first, then hover, then the default; each color
            // carries partial alpha.
            int rowFill = selected ? 0x80404040 : (hovered ? 0x66303030 : 0x55000000);
            int titleColor = disabled ? 0xE0E0E0 : 0xFFFFFF;
            int statusColor = disabled ? 0xFF5555 : 0x55FF55;
            int titleY = top + 6;
            int metadataY = top + 22;

            // The fill stops one pixel above the row's bottom, where the divider line is drawn
            // later.
            graphics.fill(left, top, left + width, top + height - 1, rowFill);
            if (selected) {
                graphics.hLine(left, left + width - 1, top, 0xFFFFFFFF);
                graphics.hLine(left, left + width - 1, top + height - 1, 0xFFFFFFFF);
                graphics.vLine(left, top, top + height - 1, 0xFFFFFFFF);
                graphics.vLine(left + width - 1, top, top + height - 1, 0xFFFFFFFF);
            }

            graphics.drawString(BiomeRemoverScreen.this.font, BiomeRemoverScreen.this.trimToWidth(this.biome.displayName(), layout.titleWidth()), layout.textLeft(), titleY, titleColor);
            graphics.drawString(BiomeRemoverScreen.this.font, BiomeRemoverScreen.this.trimToWidth(this.biome.id().toString(), layout.metadataWidth()), layout.textLeft(), metadataY, 0xA0A0A0);
            // State and dimensions are right-aligned to infoRight and trimmed to the info column
            // width.
            BiomeRemoverScreen.this.drawRightAlignedString(graphics, BiomeRemoverScreen.this.trimToWidth(stateText, ENTRY_INFO_WIDTH), layout.infoRight(), titleY, statusColor);
            BiomeRemoverScreen.this.drawRightAlignedString(graphics, BiomeRemoverScreen.this.trimToWidth(this.biome.dimensions(), ENTRY_INFO_WIDTH), layout.infoRight(), metadataY, 0xC0C0C0);

            graphics.hLine(left, left + width - 1, top + height - 1, 0xFF545454);
            // Label and position are refreshed every frame so the button tracks the shared set and
            // the scrolled row position.
            this.toggleButton.setMessage(this.toggleLabel());
            this.toggleButton.setPosition(layout.buttonX(), layout.buttonY());
            this.toggleButton.render(graphics, mouseX, mouseY, partialTick);
        }

        private Component toggleLabel() {
            return Component.translatable(BiomeRemoverScreen.this.disabledBiomes.contains(this.biome.id())
                ? "biomeremover.screen.toggle.enable"
                : "biomeremover.screen.toggle.disable");
        }

        private ResourceLocation biomeId() {
            return this.biome.id();
        }

        @Override
        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            // Only button 0 is handled. The row is selected, its id remembered and the list
            // focused so the keyboard toggle applies, then the click goes to the toggle button,
            // which reacts only if the pointer is inside it; the click counts as handled either
            // way.
            if (button != 0) {
                return false;
            }
            BiomeRemoverScreen.this.selectedBiomeId = this.biome.id();
            BiomeRemoverScreen.this.biomeList.setSelected(this);
            BiomeRemoverScreen.this.setFocused(BiomeRemoverScreen.this.biomeList);
            this.toggleButton.mouseClicked(mouseX, mouseY, button);
            return true;
        }

        @Override
        public boolean mouseReleased(double mouseX, double mouseY, int button) {
            // Release events go to the toggle button so it sees the whole press-and-release.
            return this.toggleButton.mouseReleased(mouseX, mouseY, button);
        }

        @Override
        public Component getNarration() {
            boolean disabled = BiomeRemoverScreen.this.disabledBiomes.contains(this.biome.id());
            return Component.literal(this.biome.displayName()
                + " " + this.biome.id()
                + " " + this.biome.dimensions()
                + " " + Component.translatable(disabled ? "biomeremover.screen.disabled" : "biomeremover.screen.enabled").getString());
        }
    }

    /**
     * listLeft and listWidth are always filled from contentLeft and contentWidth.
     */
    private record ScreenLayout(
        int titleY,
        int contentLeft,
        int contentRight,
        int contentWidth,
        int columnWidth,
        int searchLabelY,
        int searchY,
        int leftColumnX,
        int rightColumnX,
        int firstFilterRowY,
        int secondFilterRowY,
        int listLabelY,
        int listLeft,
        int listWidth,
        int listTop,
        int listBottom,
        int footerButtonsY,
        int noteY
    ) {
    }

    /**
     * Both text widths span textLeft to textRight, the area left of the info column.
     */
    private record EntryLayout(int textLeft, int textRight, int buttonX, int buttonY, int infoRight) {
        private int titleWidth() {
            return this.textRight - this.textLeft;
        }

        private int metadataWidth() {
            return this.textRight - this.textLeft;
        }
    }
}
