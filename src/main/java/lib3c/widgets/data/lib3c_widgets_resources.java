/*
 * Holds static lookup tables that turn small integer indexes into Android layout and drawable
 * resource ids for the widgets, taken from two generated R classes, lib3c.widgets.R and
 * ccc71.nm.R. Nothing here computes anything: callers index an array with a level, style or icon
 * number and pass the id they get back to the Android resource system. Several tables are
 * parallel. The column index of each backgrounds_1x1 row also indexes widget_labels and
 * widget_supports_rounding, and an index into icon_chg_rsc matches the same index into
 * icon_dis_rsc. All fields are public, static and not final, so any code can replace an array for
 * every user of the class.
 */
package lib3c.widgets.data;

import lib3c.widgets.R;

/**
 * backgrounds_1x1 has four rows of 22 drawables each, and widget_labels and
 * widget_supports_rounding have 22 entries each. A background style index therefore runs from 0 to
 * 21 and must be valid in all three, so adding a style means appending at the same position in
 * every row and in both parallel arrays. For example, style 15 gives material_light in every row,
 * widget_label_white as its label and true for rounding, while styles 18 to 21 give the elevated
 * drawables and false. Columns 9, 11 and 13 to 21 hold the same drawable in every row.
 */
public class lib3c_widgets_resources {
    /**
     * Index i holds R.layout.level_i for i from 0 to 100, so the array has 101 entries and a value
     * in that range selects its layout directly; for example, 42 gives level_42. Values below 0 or
     * above 100 throw ArrayIndexOutOfBoundsException, so callers must clamp first. Keeping the
     * entries in numeric order is what makes the index equal the number in the layout name.
     */
    public static int[] battery_level_layouts = {
    R.layout.level_00, R.layout.level_01, R.layout.level_02, R.layout.level_03, R.layout.level_04,
    R.layout.level_05, R.layout.level_06, R.layout.level_07, R.layout.level_08, R.layout.level_09,
    R.layout.level_10, R.layout.level_11, R.layout.level_12, R.layout.level_13, R.layout.level_14,
    R.layout.level_15, R.layout.level_16, R.layout.level_17, R.layout.level_18, R.layout.level_19,
    R.layout.level_20, R.layout.level_21, R.layout.level_22, R.layout.level_23, R.layout.level_24,
    R.layout.level_25, R.layout.level_26, R.layout.level_27, R.layout.level_28, R.layout.level_29,
    R.layout.level_30, R.layout.level_31, R.layout.level_32, R.layout.level_33, R.layout.level_34,
    R.layout.level_35, R.layout.level_36, R.layout.level_37, R.layout.level_38, R.layout.level_39,
    R.layout.level_40, R.layout.level_41, R.layout.level_42, R.layout.level_43, R.layout.level_44,
    R.layout.level_45, R.layout.level_46, R.layout.level_47, R.layout.level_48, R.layout.level_49,
    R.layout.level_50, R.layout.level_51, R.layout.level_52, R.layout.level_53, R.layout.level_54, 
    R.layout.level_55, R.layout.level_56, R.layout.level_57, R.layout.level_58, R.layout.level_59,
    R.layout.level_60, R.layout.level_61, R.layout.level_62, R.layout.level_63, R.layout.level_64,
    R.layout.level_65, R.layout.level_66, R.layout.level_67, R.layout.level_68, R.layout.level_69,
    R.layout.level_70, R.layout.level_71, R.layout.level_72, R.layout.level_73, R.layout.level_74,
    R.layout.level_75, R.layout.level_76, R.layout.level_77, R.layout.level_78, R.layout.level_79,
    R.layout.level_80, R.layout.level_81, R.layout.level_82, R.layout.level_83, R.layout.level_84,
    R.layout.level_85, R.layout.level_86, R.layout.level_87, R.layout.level_88, R.layout.level_89,
    R.layout.level_90, R.layout.level_91, R.layout.level_92, R.layout.level_93, R.layout.level_94, 
    R.layout.level_95, R.layout.level_96, R.layout.level_97, R.layout.level_98, R.layout.level_99,
    R.layout.level_100
    };
    
    /*----------------------------------------------------------
     * Widget backgrounds
     *---------------------------------------------------------*/
    public static int[][] backgrounds_1x1 = {
        {
            R.drawable.widget_bbg,
            R.drawable.widget_wbg,
            R.drawable.widget_tbbg,
            R.drawable.widget_twbg,
            R.drawable.widget_nbg,
            R.drawable.widget_nbg,
            R.drawable.widget_bbg3,
            R.drawable.widget_tbbg3,
            R.drawable.widget_nbg,
            R.drawable.widget_gbg,
            R.drawable.widget_ics3,
            R.drawable.widget_gbg2,
            R.drawable.widget_tics3,
            ccc71.nm.R.drawable.widget_blue_dark,
            R.drawable.material_dark,
            R.drawable.material_light,
            R.drawable.tmaterial_dark,
            R.drawable.tmaterial_light,
            R.drawable.widget_elevated,
            R.drawable.widget_elevated_light,
            R.drawable.widget_televated,
            R.drawable.widget_televated_light            
        },
        {
            R.drawable.widget_rbbg,
            R.drawable.widget_rwbg,
            R.drawable.widget_rtbbg,
            R.drawable.widget_rtwbg,
            R.drawable.widget_nrbbg,
            R.drawable.widget_nrwbg,
            R.drawable.widget_rbbg3,
            R.drawable.widget_rtbbg3,
            R.drawable.widget_nrbbg3,
            R.drawable.widget_gbg,
            R.drawable.widget_rics3,
            R.drawable.widget_gbg2,
            R.drawable.widget_rtics3,
            ccc71.nm.R.drawable.widget_blue_dark,
            R.drawable.material_dark,
            R.drawable.material_light,
            R.drawable.tmaterial_dark,
            R.drawable.tmaterial_light,
            R.drawable.widget_elevated,
            R.drawable.widget_elevated_light,
            R.drawable.widget_televated,
            R.drawable.widget_televated_light            
        },
        {
            R.drawable.widget_lbbg,
            R.drawable.widget_lwbg,
            R.drawable.widget_ltbbg,
            R.drawable.widget_ltwbg,
            R.drawable.widget_nlbbg,
            R.drawable.widget_nlwbg,
            R.drawable.widget_lbbg3,
            R.drawable.widget_ltbbg3,
            R.drawable.widget_nlbbg3,
            R.drawable.widget_gbg,
            R.drawable.widget_lics3,
            R.drawable.widget_gbg2,            
            R.drawable.widget_ltics3, 
            ccc71.nm.R.drawable.widget_blue_dark,
            R.drawable.material_dark,
            R.drawable.material_light,
            R.drawable.tmaterial_dark,
            R.drawable.tmaterial_light,
            R.drawable.widget_elevated,
            R.drawable.widget_elevated_light,
            R.drawable.widget_televated,
            R.drawable.widget_televated_light            
        },
        {
            R.drawable.widget_dbbg,
            R.drawable.widget_dwbg,
            R.drawable.widget_dtbbg,
            R.drawable.widget_dtwbg,
            R.drawable.widget_ndbbg,
            R.drawable.widget_ndwbg,
            R.drawable.widget_dbbg3,
            R.drawable.widget_dtbbg3,
            R.drawable.widget_ndbbg3,
            R.drawable.widget_gbg,
            R.drawable.widget_dics3,
            R.drawable.widget_gbg2,
            R.drawable.widget_dtics3,
            ccc71.nm.R.drawable.widget_blue_dark,
            R.drawable.material_dark,
            R.drawable.material_light,
            R.drawable.tmaterial_dark,
            R.drawable.tmaterial_light,
            R.drawable.widget_elevated,
            R.drawable.widget_elevated_light,
            R.drawable.widget_televated,
            R.drawable.widget_televated_light            
        },
    };

    /* Label drawables, one per background of the backgrounds_1x1 rows */
    public static int[] widget_labels = {
        R.drawable.widget_label,
        R.drawable.widget_label_white,
        R.drawable.widget_label,
        R.drawable.widget_label_white,
        R.drawable.widget_label,
        R.drawable.widget_label_white,
        R.drawable.widget_label,
        R.drawable.widget_label,
        R.drawable.widget_label,
        R.drawable.widget_label,
        R.drawable.widget_label,
        R.drawable.widget_label,
        R.drawable.widget_label,
        R.drawable.widget_label,
        R.drawable.widget_label,
        R.drawable.widget_label_white,
        R.drawable.widget_label,
        R.drawable.widget_label_white,
        R.drawable.widget_label,
        R.drawable.widget_label_white,
        R.drawable.widget_label,
        R.drawable.widget_label_white,
    };

    /* Which background types support rounding corners */
    public static boolean[] widget_supports_rounding = {
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        true,
        false,
        false,
        false,
        false,
    };
    
    /**
     * Seven drawables ordered 1, 3, 4, 2, 5, 6, 7 by name suffix, so index 1 gives charging3 and
     * index 3 gives charging2. icon_dis_rsc uses the same order, so one index selects a matching
     * charging and discharging pair, and valid indexes are 0 to 6.
     */
    public static int[] icon_chg_rsc = {
        R.drawable.charging1,
        R.drawable.charging3,
        R.drawable.charging4,
        R.drawable.charging2,
        R.drawable.charging5,
        R.drawable.charging6,
        R.drawable.charging7,
    };
    
    /**
     * Must keep the same length and order as icon_chg_rsc, since both are read with one index;
     * index 3 here gives discharging2 to pair with charging2.
     */
    public static int[] icon_dis_rsc = {
        R.drawable.discharging1,
        R.drawable.discharging3,
        R.drawable.discharging4,
        R.drawable.discharging2,
        R.drawable.discharging5,
        R.drawable.discharging6,
        R.drawable.discharging7,
    };

    /**
     * Forty drawables, indexes 0 to 39, mixing ids from lib3c.widgets.R and ccc71.nm.R. Position
     * is the only key, so inserting or reordering entries changes which drawable each existing
     * index selects, and only appending at the end keeps earlier indexes stable. For example,
     * index 0 gives processes1, index 5 gives blue_microsd and index 39 gives screen_off_small.
     */
    public static int[] icon_rsc = {
        R.drawable.processes1,
        R.drawable.processes2,
        R.drawable.processes3,
        ccc71.nm.R.drawable.processes4,
        ccc71.nm.R.drawable.processes5,
        R.drawable.blue_microsd,
        R.drawable.blue_sd,
        R.drawable.green_sd,
        ccc71.nm.R.drawable.sd,
        ccc71.nm.R.drawable.memory,
        ccc71.nm.R.drawable.android_32,
        R.drawable.android_red,
        ccc71.nm.R.drawable.android_blue,
        ccc71.nm.R.drawable.mem,
        ccc71.nm.R.drawable.mem_inactive,
        ccc71.nm.R.drawable.freq,
        ccc71.nm.R.drawable.freq2,
        ccc71.nm.R.drawable.power_dark,
        R.drawable.voltage_inactive,
        ccc71.nm.R.drawable.voltage,
        ccc71.nm.R.drawable.voltage_cymbal1,
        R.drawable.task_manager,
        R.drawable.task_manager_inactive,
        R.drawable.thermo2,
        ccc71.nm.R.drawable.thermo1,
        R.drawable.double_thermo,
        ccc71.nm.R.drawable.ic_action_network_wifi,
        ccc71.nm.R.drawable.ic_action_network_wifi_light,
        ccc71.nm.R.drawable.ic_action_apn,
        ccc71.nm.R.drawable.ic_action_apn_light,
        R.drawable.network,
        ccc71.nm.R.drawable.net_down,
        ccc71.nm.R.drawable.ic_action_cloud_light,
        ccc71.nm.R.drawable.ic_action_cloud,
        ccc71.nm.R.drawable.ic_cloud_download_black,
        ccc71.nm.R.drawable.ic_cloud_download_white,
        ccc71.nm.R.drawable.ic_cloud_upload_black,
        ccc71.nm.R.drawable.ic_cloud_upload_white,
        ccc71.nm.R.drawable.screen_small,
        ccc71.nm.R.drawable.screen_off_small,
    };
}
