/*
 * Turns parameter groups into the data behind the manual camera parameter controls.
 * createDefaultGroups builds six groups with modes 0 to 5 and their starting selections, and
 * buildParamMaps turns each group into a map of label, value, index and flags. buildItemsForMode
 * builds the option scale for one mode; ParamGroup calls it lazily with its own selectedIndex. The
 * three buildOptions methods turn lists of exposure or ISO entries into evenly spaced text
 * options. All sizes come from ManualParamValues and are in dp, scaled to pixels by
 * ManualParamAdapter.
 */
package app.camera.manual;

import app.camera.exposure.ExposureStep;
import app.util.StringUtils;
import camera.exposure.ExposureItem;
import iso.IsoItem;

import java.util.ArrayList;
import java.util.HashMap;

public class ManualParamFactory {

    /**
     * The caller supplies the key names, so the maps carry whatever keys it uses. The index entry
     * equals the mode number, and the value is "0" for every mode except mode 3, which shows "-".
     * Groups whose mode is outside 0 to 5 add no map, so the result can be shorter than the input,
     * and list positions then stop matching group positions.
     */
    public static ArrayList<HashMap> buildParamMaps (final ArrayList<ParamGroup> paramGroupsData,final String keyLabel, final String keyValue, final String keyIndex, final String keyAutoSelect, final String paramsGroupEnable) {
        ArrayList<HashMap> paramsSectionData = new ArrayList<>();
        for (int i = 0; i < paramGroupsData.size(); i++) {
            final ParamGroup group = paramGroupsData.get(i);
            final int mode = group.mode;

            // Mode 0 is the EV group; its index comes from getZeroIndex, which is also 0.
            if (mode == getNoneMode()){
                HashMap map = new HashMap(){{
                    put(keyLabel, "EV");
                    put(keyValue, "0");
                    put(keyIndex, ManualParamValues.getZeroIndex());
                    put(keyAutoSelect, group.autoSelect);
                    put(paramsGroupEnable, group.enabled);
                }};
                paramsSectionData.add(map);
            }else if(mode == 1){
                HashMap map = new HashMap(){{
                    put(keyLabel, "SHUTTER");
                    put(keyValue, "0");
                    put(keyIndex, 1);
                    put(keyAutoSelect, group.autoSelect);
                    put(paramsGroupEnable, group.enabled);
                }};
                paramsSectionData.add(map);
            }else if(mode == 2){
                HashMap map = new HashMap(){{
                    put(keyLabel, "ISO");
                    put(keyValue, "0");
                    put(keyIndex, 2);
                    put(keyAutoSelect, group.autoSelect);
                    put(paramsGroupEnable, group.enabled);
                }};
                paramsSectionData.add(map);
            }else if(mode == 3){
                HashMap map = new HashMap(){{
                    put(keyLabel, "WB");
                    put(keyValue, ManualParamValues.getDashLabel());
                    put(keyIndex, 3);
                    put(keyAutoSelect, group.autoSelect);
                    put(paramsGroupEnable, group.enabled);
                }};
                paramsSectionData.add(map);
            }else if(mode == 4){
                HashMap map = new HashMap(){{
                    put(keyLabel, "MF");
                    put(keyValue, "0");
                    put(keyIndex, 4);
                    put(keyAutoSelect, group.autoSelect);
                    put(paramsGroupEnable, group.enabled);
                }};
                paramsSectionData.add(map);
            }else if(mode == 5){
                HashMap map = new HashMap(){{
                    put(keyLabel, "WT");
                    put(keyValue, "0");
                    put(keyIndex, 5);
                    put(keyAutoSelect, group.autoSelect);
                    put(paramsGroupEnable, group.enabled);
                }};
                paramsSectionData.add(map);
            }
        }

        return paramsSectionData;
    }

    /**
     * Each step becomes one text option that uses the step's label and is 40 wide. The first
     * option sits flush with margin 0, and the rest are 30 apart. Only the entry at index is
     * selected, so an index of -1 or one past the end leaves nothing selected. Null or empty input
     * returns a new empty list rather than null.
     */
    public static ArrayList<ParameterOption> buildOptionsWithGap (ArrayList<ExposureStep> voList, int index) {
        if (voList == null || voList.size() == 0) {
            return new ArrayList<ParameterOption>();
        }

        ArrayList<ParameterOption> inflatedOptions = new ArrayList<>();
        for (int i = 0; i < voList.size(); i++) {
            ExposureStep vo = voList.get(i);
            ParameterOption option = new ParameterOption();
            if (i == index) {
                option.selected = true;
            } else {
                option.selected = false;
            }
            option.type = 0;
            option.variant = 3;
            option.selectedValue = option.normalValue = vo.label;
            option.width = ManualParamValues.getItemWidthMedium();
            option.leftMargin = i == ManualParamValues.getZeroIndex() ? ManualParamValues.getZeroFloat() : ManualParamValues.getWideMargin();
            option.enabled = true;
            inflatedOptions.add(option);
        }

        return inflatedOptions;
    }

    /**
     * Same shape as buildOptionsWithGap, but for ExposureItem entries: options are wider (60) and
     * packed closer, with margin 0 for the first and 10 for the rest.
     */
    public static ArrayList<ParameterOption> buildOptionsWideSpacing (ArrayList<ExposureItem> voList, int index) {
        if (voList == null || voList.size() == 0) {
            return new ArrayList<ParameterOption>();
        }

        ArrayList<ParameterOption> inflatedOptions = new ArrayList<>();
        for (int i = 0; i < voList.size(); i++) {
            ExposureItem vo = voList.get(i);
            ParameterOption option = new ParameterOption();
            if (i == index) {
                option.selected = true;
            } else {
                option.selected = false;
            }
            option.type = 0;
            option.variant = 3;
            option.selectedValue = option.normalValue = vo.label;
            option.width = ManualParamValues.getItemWidthLarge();
            option.leftMargin = i == ManualParamValues.getZeroIndex() ? ManualParamValues.getZeroAlt() : ManualParamValues.getMarginSmall();
            option.enabled = true;
            inflatedOptions.add(option);
        }

        return inflatedOptions;
    }

    /**
     * ISO entries get width 40, with margin 0 for the first and 10 after it. The first-index check
     * uses getZeroIndexAlt, which is also 0.
     */
    public static ArrayList<ParameterOption> buildOptionsCompact (ArrayList<IsoItem> voList, int index) {
        if (voList == null || voList.size() == 0) {
            return new ArrayList<ParameterOption>();
        }

        ArrayList<ParameterOption> inflatedOptions = new ArrayList<>();
        for (int i = 0; i < voList.size(); i++) {
            IsoItem vo = voList.get(i);
            ParameterOption option = new ParameterOption();
            if (i == index) {
                option.selected = true;
            } else {
                option.selected = false;
            }
            option.type = 0;
            option.variant = 3;
            option.selectedValue = option.normalValue = vo.label;
            option.width = ManualParamValues.getItemWidthMedium();
            option.leftMargin = i == ManualParamValues.getZeroIndexAlt() ? ManualParamValues.getZeroGap() : ManualParamValues.getMarginSmallAlt();
            option.enabled = true;
            inflatedOptions.add(option);
        }

        return inflatedOptions;
    }

    /**
     * Builds the full scale for one mode and marks only the option at index as selected. Every
     * option gets a width and a left margin in dp. Type 0 options carry a text value, type 1
     * options carry drawable ids, and type 2 options carry no value.
     */
    public static ArrayList<ParameterOption> buildItemsForMode (int mode, int index) {
        ArrayList<ParameterOption> itemOptions = new ArrayList<>();
        // Modes 0, 1 and 2 get an empty, non-null list.
        if (mode == getNoneMode()) {
            return itemOptions;
        } else if (mode == 1) {
            return itemOptions;
        } else if (mode == 2) {
            return itemOptions;
        } else if (mode == 3) {
            // Mode 3 builds 81 slots. Slots 0 to 19 hold four icons, an AUTO entry and disabled
            // spacers; slots 20 to 80 form a numeric scale.
            int k = 0;
            while (k < ManualParamValues.getGridSize()) {
                if (k < ManualParamValues.getTwentyCount()) {
                    ParameterOption item0 = new ParameterOption();
                    if (k == index) {
                        item0.selected = true;
                    } else {
                        item0.selected = false;
                    }

                    // Slots 0, 4, 8 and 12 are icons of width 2. Slot 0 sits flush and the others
                    // get margin 14. Each icon takes its own normal and selected drawable id from
                    // ManualParamValues.
                    if (k == ManualParamValues.getZeroIndexAlt() || k == ManualParamValues.getFourCount() || k == ManualParamValues.getEightCount() || k == ManualParamValues.getTwelveCount()) {
                        item0.type = 1;
                        item0.variant = 0;
                        item0.enabled = true;
                        item0.width = ManualParamValues.getFineStep();
                        item0.leftMargin = k == ManualParamValues.getZeroIndexAlt() ? ManualParamValues.getZeroFloat() : ManualParamValues.getLargeOffset();
                        if (k == ManualParamValues.getZeroIndexAlt()) {
                            item0.normalValue = ManualParamValues.getBaiZhiDengNormalIcon();
                            item0.selectedValue = ManualParamValues.getBaiZhiDengSelectIcon();
                        } else if (k == ManualParamValues.getFourCount()) {
                            item0.normalValue = ManualParamValues.getGaoGuangDengNormalIcon();
                            item0.selectedValue = ManualParamValues.getGaoGuangDengSelectIcon();
                        } else if (k == ManualParamValues.getEightCount()) {
                            item0.normalValue = ManualParamValues.getYunCaiNormalIcon();
                            item0.selectedValue = ManualParamValues.getYunCaiSelectIcon();
                        } else if (k == ManualParamValues.getTwelveCount()) {
                            item0.normalValue = ManualParamValues.getYangGuangNormalIcon();
                            item0.selectedValue = ManualParamValues.getYangGuangSelectIcon();
                        }
                    } else if (k == ManualParamValues.getSixteenCount()) {
                        item0.type = 0;
                        item0.variant = 0;
                        item0.normalValue = "AUTO";
                        item0.selectedValue = "AUTO";
                        item0.enabled = true;
                        item0.width = ManualParamValues.getFineStep();
                        item0.leftMargin = k == ManualParamValues.getZeroIndexAlt() ? ManualParamValues.getZeroFloat() : ManualParamValues.getLargeOffset();
                    } else {
                        item0.type = 2;
                        item0.variant = 2;
                        item0.enabled = false;
                        item0.width = ManualParamValues.getFineStep();
                        item0.leftMargin = k == ManualParamValues.getZeroIndexAlt() ? ManualParamValues.getZeroFloatAlt() : ManualParamValues.getLargeOffset();
                    }
                    itemOptions.add(item0);
                } else {
                    ParameterOption item1 = new ParameterOption();
                    if (k == index) {
                        item1.selected = true;
                    } else {
                        item1.selected = false;
                    }

                    // Scale slots are 2 wide. Slot 20 keeps the 14 gap after the fixed slots, and
                    // the rest are 6 apart.
                    item1.width = ManualParamValues.getFineStepAlt();
                    if (k == ManualParamValues.getTwentyCount()) {
                        item1.leftMargin = ManualParamValues.getLargeOffset();
                    } else {
                        item1.leftMargin = ManualParamValues.getSmallOffset();
                    }

                    // Every tenth slot carries the number k*100, seven labels in all; for example,
                    // k=20 gives "2000" and k=80 gives "8000". The other slots are enabled,
                    // unlabelled entries.
                    if (k % ManualParamValues.getTenStep() == ManualParamValues.getZero()) {
                        item1.type = 0;
                        item1.variant = 0;
                        item1.selectedValue = item1.normalValue = String.valueOf(k * 100);
                        item1.enabled = true;
                    } else {
                        item1.type = 2;
                        item1.variant = 1;
                        item1.enabled = true;
                    }

                    itemOptions.add(item1);
                }

                k++;
            }

            return itemOptions;
        } else if (mode == 4) {
            // Mode 4 builds 105 slots: four fixed slots, then a scale of 101 steps.
            for (int k = 0; k < ManualParamValues.getSliderRangeWide(); k++) {
                if (k < ManualParamValues.getIndexOffset()) {
                    ParameterOption item3 = new ParameterOption();
                    if (k == index) {
                        item3.selected = true;
                    } else {
                        item3.selected = false;
                    }

                    // Slot 0 is AUTO, flush at margin 0; slots 1 to 3 are disabled spacers with
                    // margin 14.
                    if (k == ManualParamValues.getZeroIndexAlt()) {
                        item3.type = 0;
                        item3.variant = 0;
                        item3.enabled = true;
                        item3.width = ManualParamValues.getFineStepAlt();
                        item3.leftMargin = k == ManualParamValues.getZeroIndexAlt() ? ManualParamValues.getZero() : ManualParamValues.getLargeOffset();
                        item3.selectedValue = item3.normalValue = "AUTO";
                    } else {
                        item3.type = 2;
                        item3.variant = 2;
                        item3.enabled = false;
                        item3.width = ManualParamValues.getFineStepAlt();
                        item3.leftMargin = k == ManualParamValues.getZeroIndexAlt() ? ManualParamValues.getZero() : ManualParamValues.getLargeOffset();
                    }
                    itemOptions.add(item3);
                } else {
                    ParameterOption item4 = new ParameterOption();
                    if (k == index) {
                        item4.selected = true;
                    } else {
                        item4.selected = false;
                    }

                    item4.width = ManualParamValues.getFineStepAlt();
                    // Slot 4 starts the scale with a 14 gap, and later slots are 6 apart.
                    if (k == ManualParamValues.getIndexOffset()) {
                        item4.leftMargin = ManualParamValues.getLargeOffset();
                    } else {
                        item4.leftMargin = ManualParamValues.getSmallOffset();
                    }

                    // getSubIndex shifts the slot back past the 4 fixed slots, so k runs from 4 to
                    // 104 and k0 from 0 to 100.
                    int k0 = ManualParamValues.getSubIndex(k);

                    // Every tenth step is labelled with k0/100.0 formatted by "%.2f"; for example,
                    // k=54 gives k0=50 and 0.5. The rest are enabled, unlabelled entries.
                    if (k0 % ManualParamValues.getDecadeStep() == ManualParamValues.getZero()) {
                        item4.type = 0;
                        item4.variant = 0;
                        item4.selectedValue = item4.normalValue = StringUtils.format("%.2f", k0/100.0);
                        item4.enabled = true;
                    } else {
                        item4.type = 2;
                        item4.variant = 1;
                        item4.enabled = true;
                    }

                    itemOptions.add(item4);
                }
            }

            return itemOptions;
        } else if (mode == 5) {
            // Mode 5 builds 101 steps, 0 to 100, each 2 wide. Step 0 sits flush and the rest are 6
            // apart.
            for (int k = 0; k < ManualParamValues.getSliderRange(); k++) {

                ParameterOption item5 = new ParameterOption();
                if (k == index) {
                    item5.selected = true;
                } else {
                    item5.selected = false;
                }

                item5.width = ManualParamValues.getFineStepAlt();
                item5.leftMargin = k == ManualParamValues.getZeroIndexAlt() ? ManualParamValues.getZeroGap() : ManualParamValues.getSmallOffsetAlt();

                // Multiples of 10 carry their own number as text (0, 10 and so on up to 100); the
                // rest are enabled, unlabelled entries.
                if (k % ManualParamValues.getDecadeCount() == ManualParamValues.getZeroAlt()) {
                    item5.type = 0;
                    item5.variant = 0;
                    item5.selectedValue = item5.normalValue = String.valueOf(k);
                    item5.enabled = true;
                } else {
                    item5.type = 2;
                    item5.variant = 1;
                    item5.enabled = true;
                }

                // labelVisible is cleared on every mode-5 option, including the numbered ones.
                item5.labelVisible = false;

                itemOptions.add(item5);
            }

            return itemOptions;
        }

        // Any mode other than 0 to 5 returns null, not an empty list. ParamGroup.getItems then
        // returns null and tries to build again on its next call.
        return null;
    }

    /**
     * Groups come out in mode order, 0 to 5. The first three start at index -1, so no option is
     * selected. Mode 3 starts at 16, its AUTO slot, and modes 4 and 5 start at 0, which is AUTO
     * for mode 4 and the "0" step for mode 5. Only the mode-5 group is marked wide.
     */
    public static ArrayList<ParamGroup> createDefaultGroups () {
        final ParamGroup paramGroupEv = new ParamGroup(0, -1);
        final ParamGroup paramGroupShutter = new ParamGroup(1, -1);
        final ParamGroup paramGroupIso = new ParamGroup(2, -1);
        final ParamGroup paramGroupWb = new ParamGroup(3, ManualParamValues.getSixteenCount());
        final ParamGroup paramGroupMf = new ParamGroup(4, ManualParamValues.getZero());
        final ParamGroup paramGroupWt = new ParamGroup(5, ManualParamValues.getZero());
        paramGroupWt.wide = true;

        ArrayList<ParamGroup> groupsData = new ArrayList<ParamGroup>(){{
            add(paramGroupEv);
            add(paramGroupShutter);
            add(paramGroupIso);
            add(paramGroupWb);
            add(paramGroupMf);
            add(paramGroupWt);
        }};

        // autoSelect ends up true only for the mode-0 group, and every group is enabled. Item
        // lists are not built here but on the first getItems call.
        for (int k = 0; k < groupsData.size(); k++) {
            ParamGroup item = groupsData.get(k);
            item.autoSelect = item.mode == getNoneMode();
            item.enabled = true;
        }

        return groupsData;
    }

    /**
     * Mode id 0, used for the EV group.
     */
    public static int getNoneMode () {
        return 0;
    }

}
