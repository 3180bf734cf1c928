/*
 * Builds the catalog of selectable filter presets as lists of Item objects. getPresets picks one
 * of two fixed sets by a numeric type code: 3 yields seventeen presets that carry only an index in
 * value, and 2 yields one hundred thirty-six presets that each carry a lookup image asset name in
 * nested attributes maps. Both factory methods fill the same Item fields, so name, description and
 * priority are set the same way across both kinds. Every created item draws its id from the shared
 * static counter nextId, so ids depend on how many presets were built earlier in the process.
 */
package app.filter.model;

import app.filter.basic.BasicFilterData;
import app.filter.basic.BasicFilterData.KeyHolder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static members; callers use getPresets or the two factories directly, and all state
 * lives in the nextId counter.
 */
public class FilterPresets {
    /**
     * Shared id counter, pre-incremented for each new item, so the first item ever built gets id
     * 1. It never resets, so building the same set twice gives the copies new ids. Because the
     * field is public and mutable, any code that assigns it changes the ids handed out afterwards.
     */
    public static int nextId = 0;

    /**
     * Builds a type-3 item. The path argument is stored as name, text as description and resId as
     * priority; attributes is left unset. Every call in this file passes -1 for resId.
     */
    public static Item createPreset(int id, String path, String text, int resId, int preset) {
        Item item = new Item();
        item.id = id;
        item.name = path;
        item.description = text;
        item.priority = resId;

        // Type 3 is the same code getPresets tests when it chooses this branch, so the two numbers
        // have to stay equal.
        item.type = 3;
        // Type-3 items hold only this integer to identify the preset. In getPresets it is the
        // zero-based position in the list, running 0 to 16.
        item.value = preset;

        return item;
    }

    /**
     * Builds a type-2 item that stores the lookup asset name two maps deep: the outer key comes
     * from BasicFilterData.paramsKey() and the inner key from KeyHolder.lookupImageKey(). The
     * value field is left unset. The lookup string is stored as given, with no check for null or
     * empty.
     */
    public static Item createLookupPreset(int id, String path, String text, int resId, String lookup) {
        Item item = new Item();
        item.id = id;
        item.name = path;
        item.description = text;
        item.priority = resId;

        // Type 2 is the code getPresets uses for the lookup-image branch.
        item.type = 2;
        // Nested params: filter key -> (lookup image key -> lookup asset name)
        item.attributes = new HashMap() {{
            put(BasicFilterData.paramsKey(), new HashMap() {{
                // The anonymous inner map captures the lookup parameter directly, which Java
                // allows because lookup is never reassigned.
                put(KeyHolder.lookupImageKey(), lookup);
            }});
        }};

        return item;
    }


    /**
     * Returns a new list on each call. A type of 3 or 2 fills it from that fixed set, and any
     * other value returns it empty without touching nextId. The two branches are separate ifs on
     * values that cannot both match, so one call builds at most one set.
     */
    public static ArrayList<Item> getPresets(int type) {
        // The list is created fresh per call, so callers can change it without affecting later
        // calls.
        ArrayList<Item> presets = new ArrayList<>();

        // The seventeen type-3 presets are added in the same order their value indexes run, so
        // list position and value match. Example: on the very first call in a process, "1977" gets
        // id 1 and value 0, and "xproll" gets id 17 and value 16, which leaves nextId at 17.
        if (type == 3) {
            // ++nextId is evaluated before createPreset runs, so each item takes the next counter
            // value and the counter already points at it afterward.
            presets.add(createPreset(++nextId, "1977", "怀旧 1977", -1, 0));

            presets.add(createPreset(++nextId, "amara", "明亮柔和 amaro", -1, 1));

            presets.add(createPreset(++nextId, "brannan", "复古感 brannan", -1, 2));

            presets.add(createPreset(++nextId, "earlybird", "复古感 earlybird", -1, 3));

            presets.add(createPreset(++nextId, "hefe", "复古感 hefe", -1, 4));

            presets.add(createPreset(++nextId, "hudson", "冰冷感 hudson", -1, 5));

            presets.add(createPreset(++nextId, "inkwell", "黑白世界 inkwell", -1, 6));

            presets.add(createPreset(++nextId, "lomo", "经典 lomo", -1, 7));

            presets.add(createPreset(++nextId, "lordkelvin", "旷野 lordkelvin", -1, 8));

            presets.add(createPreset(++nextId, "nashville", "童话唯美 nashville", -1, 9));

            presets.add(createPreset(++nextId, "rise", "柔和光芒 rise", -1, 10));

            presets.add(createPreset(++nextId, "sierra", "柔和光泽 sierra", -1, 11));

            presets.add(createPreset(++nextId, "sutro", "暗调 sutro", -1, 12));

            presets.add(createPreset(++nextId, "toaster", "阳光蓬勃 toaster", -1, 13));

            presets.add(createPreset(++nextId, "valencia", "色彩活力 valencia", -1, 14));

            presets.add(createPreset(++nextId, "walden", "苍白粗犷 walden", -1, 15));

            presets.add(createPreset(++nextId, "xproll", "灵感 xproll", -1, 16));
        }


        // The one hundred thirty-six lookup presets are first created into named locals and then
        // appended. Ids are taken at creation time, so the creation order decides the ids.
        if (type == 2) {
            // Example: if getPresets(3) ran once before this call, nextId is 17, so s1 gets id 18,
            // s2 19, s3 20, s0 21, and each later sK gets 18 + K, ending with s135 at 153.
            Item s1 = createLookupPreset(++nextId, "Vso4 Legacy", "传统 v4", -1, "lookup_4.png");

            Item s2 = createLookupPreset(++nextId, "Vso5 Legacy", "传统 v5", -1, "lookup_5.png");

            Item s3 = createLookupPreset(++nextId, "Vso6 Legacy", "传统 v6", -1, "lookup_6.png");

            // The local is named s0 but is created fourth, after s3. It is also added fourth, so
            // its list position still matches its id order.
            Item s0 = createLookupPreset(++nextId, "Vso7 Legacy", "传统 v7", -1, "lookup_7.png");

            Item s4 = createLookupPreset(++nextId, "Vso8 Legacy", "传统 v8", -1, "lookup_8.png");

            Item s5 = createLookupPreset(++nextId, "Vso9 Legacy", "传统 v9", -1, "lookup_9.png");

            Item s6 = createLookupPreset(++nextId, "Vso10 Legacy", "传统 v10", -1, "lookup_10.png");

            Item s7 = createLookupPreset(++nextId, "A1 Analog", "模拟胶片 a1", -1, "lookup_11.png");

            Item s8 = createLookupPreset(++nextId, "A2 Analog", "模拟胶片 a2", -1, "lookup_12.png");

            Item s9 = createLookupPreset(++nextId, "A3 Analog", "模拟胶片 a3", -1, "lookup_13.png");

            Item s10 = createLookupPreset(++nextId, "A4 Analog", "模拟胶片 a4", -1, "lookup_14.png");

            Item s11 = createLookupPreset(++nextId, "A5 Analog", "模拟胶片 a5", -1, "lookup_15.png");

            Item s12 = createLookupPreset(++nextId, "A6 Analog", "模拟胶片 a6", -1, "lookup_16.png");

            Item s13 = createLookupPreset(++nextId, "A7 Minimalist", "模拟胶片 a7", -1, "lookup_17.png");

            Item s14 = createLookupPreset(++nextId, "A8 Minimalist", "模拟胶片 a8", -1, "lookup_18.png");

            Item s15 = createLookupPreset(++nextId, "A9 Minimalist", "模拟胶片 a9", -1, "lookup_19.png");

            Item s16 = createLookupPreset(++nextId, "A10 Minimalist", "模拟胶片 a10", -1, "lookup_20.png");

            Item s17 = createLookupPreset(++nextId, "ACG1 Nikelab", "模拟胶片 a11", -1, "lookup_21.png");

            Item s18 = createLookupPreset(++nextId, "C1 Vibrant", "活力 c1", -1, "lookup_28.png");

            Item s19 = createLookupPreset(++nextId, "C2 Vibrant", "活力 c2", -1, "lookup_29.png");

            Item s20 = createLookupPreset(++nextId, "C3 Vibrant", "活力 c3", -1, "lookup_30.png");

            Item s21 = createLookupPreset(++nextId, "C4 Chromatic", "艳丽 c4", -1, "lookup_31.png");

            Item s22 = createLookupPreset(++nextId, "C5 Chromatic", "艳丽 c5", -1, "lookup_32.png");

            Item s23 = createLookupPreset(++nextId, "C6 Chromatic", "艳丽 c6", -1, "lookup_33.png");

            Item s24 = createLookupPreset(++nextId, "C7 Chromatic", "艳丽 c7", -1, "lookup_34.png");

            Item s25 = createLookupPreset(++nextId, "C8 Chromatic", "艳丽 c8", -1, "lookup_35.png");

            Item s26 = createLookupPreset(++nextId, "C9 Chromatic", "艳丽 c9", -1, "lookup_36.png");

            Item s27 = createLookupPreset(++nextId, "D1 Distortia", "强烈 d1", -1, "lookup_37.png");

            Item s28 = createLookupPreset(++nextId, "D2 Distortia", "强烈 d2", -1, "lookup_38.png");

            Item s29 = createLookupPreset(++nextId, "E1 Essence", "明亮通透 e1", -1, "lookup_39.png");

            Item s30 = createLookupPreset(++nextId, "E2 Essence", "明亮通透 e2", -1, "lookup_40.png");

            Item s31 = createLookupPreset(++nextId, "E3 Essence", "明亮通透 e3", -1, "lookup_41.png");

            Item s32 = createLookupPreset(++nextId, "E4 Essence", "明亮通透 e4", -1, "lookup_42.png");

            Item s33 = createLookupPreset(++nextId, "E5 Essence", "明亮通透 e5", -1, "lookup_43.png");

            Item s34 = createLookupPreset(++nextId, "E6 Essence", "明亮通透 e6", -1, "lookup_44.png");

            Item s35 = createLookupPreset(++nextId, "E7 Essence", "明亮通透 e7", -1, "lookup_45.png");

            Item s36 = createLookupPreset(++nextId, "E8 Essence", "明亮通透 e8", -1, "lookup_46.png");

            Item s37 = createLookupPreset(++nextId, "F1 Mellow", "柔和 f1", -1, "lookup_47.png");

            Item s38 = createLookupPreset(++nextId, "F2 Mellow", "柔和 f2", -1, "lookup_48.png");

            Item s39 = createLookupPreset(++nextId, "F3 Mellow", "柔和 f3", -1, "lookup_49.png");

            Item s40 = createLookupPreset(++nextId, "G1 Portraits", "肖像 g1", -1, "lookup_50.png");

            Item s41 = createLookupPreset(++nextId, "G2 Portraits", "肖像 g2", -1, "lookup_51.png");

            Item s42 = createLookupPreset(++nextId, "G3 Portraits", "肖像 g3", -1, "lookup_52.png");

            Item s43 = createLookupPreset(++nextId, "H1 Polychrome", "多彩夏日 h1", -1, "lookup_53.png");

            Item s44 = createLookupPreset(++nextId, "H2 Polychrome", "多彩夏日 h2", -1, "lookup_54.png");

            Item s45 = createLookupPreset(++nextId, "H3 Polychrome", "多彩夏日 h3", -1, "lookup_55.png");

            Item s46 = createLookupPreset(++nextId, "H4 Polychrome", "多彩冬日 h4", -1, "lookup_56.png");

            Item s47 = createLookupPreset(++nextId, "H5 Polychrome", "多彩冬日 h5", -1, "lookup_57.png");

            Item s48 = createLookupPreset(++nextId, "H6 Polychrome", "多彩冬日 h6", -1, "lookup_58.png");

            Item s49 = createLookupPreset(++nextId, "HB1 Hypebeast", "泛白 hb1", -1, "lookup_59.png");

            Item s50 = createLookupPreset(++nextId, "HB2 Hypebeast", "暗角 hb2", -1, "lookup_60.png");

            Item s51 = createLookupPreset(++nextId, "J1 Minimalist", "宁静 j1", -1, "lookup_61.png");

            Item s52 = createLookupPreset(++nextId, "J2 Minimalist", "宁静 j2", -1, "lookup_62.png");

            Item s53 = createLookupPreset(++nextId, "J3 Minimalist", "宁静 j3", -1, "lookup_63.png");

            Item s54 = createLookupPreset(++nextId, "J4 Minimalist", "宁静 j4", -1, "lookup_64.png");

            Item s55 = createLookupPreset(++nextId, "J5 Minimalist", "宁静 j5", -1, "lookup_65.png");

            Item s56 = createLookupPreset(++nextId, "J6 Minimalist", "宁静 j6", -1, "lookup_66.png");

            Item s57 = createLookupPreset(++nextId, "K1 Analog", "美食 k1", -1, "lookup_67.png");

            Item s58 = createLookupPreset(++nextId, "K2 Analog", "美食 k2", -1, "lookup_68.png");

            Item s59 = createLookupPreset(++nextId, "K3 Analog", "美食 k3", -1, "lookup_69.png");

            Item s60 = createLookupPreset(++nextId, "KK1 Krochet Kids", "暖色 kk1", -1, "lookup_70.png");

            Item s61 = createLookupPreset(++nextId, "KK2 Krochet Kids", "暖色 kk2", -1, "lookup_71.png");

            Item s62 = createLookupPreset(++nextId, "LV1 Levis", "温日 l1", -1, "lookup_72.png");

            Item s63 = createLookupPreset(++nextId, "LV3 Levis", "温日 l2", -1, "lookup_74.png");

            Item s64 = createLookupPreset(++nextId, "M1 Mood", "自然 m1", -1, "lookup_75.png");

            Item s65 = createLookupPreset(++nextId, "M2 Mood", "自然 m2", -1, "lookup_76.png");

            Item s66 = createLookupPreset(++nextId, "M3 Mood", "自然 m3", -1, "lookup_77.png");

            Item s67 = createLookupPreset(++nextId, "M4 Fade", "复古城市 m4", -1, "lookup_78.png");

            Item s68 = createLookupPreset(++nextId, "M5 Fade", "复古城市 m5", -1, "lookup_79.png");

            Item s69 = createLookupPreset(++nextId, "M6 Fade", "复古城市 m6", -1, "lookup_80.png");

            Item s70 = createLookupPreset(++nextId, "N1 New Modern", "艺术 n1", -1, "lookup_81.png");

            Item s71 = createLookupPreset(++nextId, "N2 New Modern", "艺术 n2", -1, "lookup_82.png");

            Item s72 = createLookupPreset(++nextId, "N3 New Modern", "艺术 n3", -1, "lookup_83.png");

            Item s73 = createLookupPreset(++nextId, "NC1 Neocha", "艺术 n4", -1, "lookup_84.png");

            Item s74 = createLookupPreset(++nextId, "P1 Instant", "胶片电影 p1", -1, "lookup_85.png");

            Item s75 = createLookupPreset(++nextId, "P2 Instant", "胶片电影 p2", -1, "lookup_86.png");

            Item s76 = createLookupPreset(++nextId, "P3 Instant", "胶片电影 p3", -1, "lookup_87.png");

            Item s77 = createLookupPreset(++nextId, "P4 Instant", "胶片电影 p4", -1, "lookup_88.png");

            Item s78 = createLookupPreset(++nextId, "P5 Instant", "胶片电影 p5", -1, "lookup_89.png");

            Item s79 = createLookupPreset(++nextId, "P6 Instant", "胶片电影 p6", -1, "lookup_90.png");

            Item s80 = createLookupPreset(++nextId, "P7 Instant", "胶片电影 p7", -1, "lookup_91.png");

            Item s81 = createLookupPreset(++nextId, "P8 Instant", "胶片电影 p8", -1, "lookup_92.png");

            Item s82 = createLookupPreset(++nextId, "P9 Instant", "胶片电影 p9", -1, "lookup_93.png");

            Item s83 = createLookupPreset(++nextId, "Q1 Alchemy", "浓重色彩 q1", -1, "lookup_94.png");

            Item s84 = createLookupPreset(++nextId, "Q2 Alchemy", "浓重色彩 q2", -1, "lookup_95.png");

            Item s85 = createLookupPreset(++nextId, "Q3 Alchemy", "浓重色彩 q3", -1, "lookup_96.png");

            Item s86 = createLookupPreset(++nextId, "Q4 Alchemy", "浓重色彩 q4", -1, "lookup_97.png");

            Item s87 = createLookupPreset(++nextId, "Q5 Alchemy", "浓重色彩 q5", -1, "lookup_98.png");

            Item s88 = createLookupPreset(++nextId, "Q6 Alchemy", "浓重色彩 q6", -1, "lookup_99.png");

            Item s89 = createLookupPreset(++nextId, "Q7 Alchemy", "浓重色彩 q7", -1, "lookup_100.png");

            Item s90 = createLookupPreset(++nextId, "Q8 Alchemy", "浓重色彩 q8", -1, "lookup_101.png");

            Item s91 = createLookupPreset(++nextId, "Q9 Alchemy", "浓重色彩 q9", -1, "lookup_102.png");

            Item s92 = createLookupPreset(++nextId, "Q10 Alchemy", "浓重色彩 q10", -1, "lookup_103.png");

            Item s93 = createLookupPreset(++nextId, "S1 Clean", "明亮干净 s1", -1, "lookup_104.png");

            Item s94 = createLookupPreset(++nextId, "S2 Clean", "明亮干净 s2", -1, "lookup_105.png");

            Item s95 = createLookupPreset(++nextId, "S3 Clean", "明亮干净 s3", -1, "lookup_106.png");

            Item s96 = createLookupPreset(++nextId, "S4 Warm", "明亮温暖 s4", -1, "lookup_107.png");

            Item s97 = createLookupPreset(++nextId, "S5 Warm", "明亮温暖 s5", -1, "lookup_108.png");

            Item s98 = createLookupPreset(++nextId, "S6 Warm", "明亮温暖 s6", -1, "lookup_109.png");

            Item s99 = createLookupPreset(++nextId, "SE1 Street Etiquette", "欧美风 se1", -1, "lookup_110.png");

            Item s100 = createLookupPreset(++nextId, "SE2 Street Etiquette", "欧美风 se2", -1, "lookup_111.png");

            Item s101 = createLookupPreset(++nextId, "SE3 Street Etiquette", "欧美风 se3", -1, "lookup_112.png");

            Item s102 = createLookupPreset(++nextId, "T1 Moody", "忧郁氛围 t1", -1, "lookup_113.png");

            Item s103 = createLookupPreset(++nextId, "T2 Moody", "忧郁氛围 t2", -1, "lookup_114.png");

            Item s104 = createLookupPreset(++nextId, "T3 Moody", "忧郁氛围 t3", -1, "lookup_115.png");

            Item s105 = createLookupPreset(++nextId, "Ta-ku", "忧郁叙事 ta", -1, "lookup_117.png");

            Item s106 = createLookupPreset(++nextId, "U1 Bright Sun", "法式 u1", -1, "lookup_124.png");

            Item s107 = createLookupPreset(++nextId, "U2 High Sun", "法式 u2", -1, "lookup_125.png");

            Item s108 = createLookupPreset(++nextId, "U3 Overcast", "法式 u3", -1, "lookup_126.png");

            Item s109 = createLookupPreset(++nextId, "U4 Low Sun", "法式 u4", -1, "lookup_127.png");

            Item s110 = createLookupPreset(++nextId, "U5 Sunset", "法式 u5", -1, "lookup_129.png");

            Item s111 = createLookupPreset(++nextId, "U6 Darkness", "法式 u6", -1, "lookup_130.png");

            Item s112 = createLookupPreset(++nextId, "Kodak Ultramax 400", "柯达400", -1, "lookup_131.png");

            Item s113 = createLookupPreset(++nextId, "Kodak Ultramax 800", "柯达800", -1, "lookup_132.png");

            Item s114 = createLookupPreset(++nextId, "V1 Valence", "电影感 v1", -1, "lookup_134.png");

            Item s115 = createLookupPreset(++nextId, "V2 Valence", "电影感 v2", -1, "lookup_135.png");

            Item s116 = createLookupPreset(++nextId, "V3 Valence", "电影感 v3", -1, "lookup_136.png");

            Item s117 = createLookupPreset(++nextId, "V4 Valence", "电影感 v4", -1, "lookup_137.png");

            // From this point the asset names follow the lookup_bw_ pattern instead of lookup_.
            // They are stored the same way as every other lookup name.
            Item s118 = createLookupPreset(++nextId, "Vso1 Legacy", "黑白 v1", -1, "lookup_bw_1.png");

            Item s119 = createLookupPreset(++nextId, "Vso2 Legacy", "黑白 v2", -1, "lookup_bw_2.png");

            Item s120 = createLookupPreset(++nextId, "Vso3 Legacy", "黑白 v3", -1, "lookup_bw_3.png");

            Item s121 = createLookupPreset(++nextId, "B1bw Classic", "黑白 b1", -1, "lookup_bw_22.png");

            Item s122 = createLookupPreset(++nextId, "B2bw Classic", "黑白 b2", -1, "lookup_bw_23.png");

            Item s123 = createLookupPreset(++nextId, "B3bw Classic", "黑白 b3", -1, "lookup_bw_24.png");

            Item s124 = createLookupPreset(++nextId, "B4bw Moody", "黑白 b4", -1, "lookup_bw_25.png");

            Item s125 = createLookupPreset(++nextId, "B5bw Moody", "黑白 b5", -1, "lookup_bw_26.png");

            Item s126 = createLookupPreset(++nextId, "B6bw Moody", "黑白 b6", -1, "lookup_bw_27.png");

            Item s127 = createLookupPreset(++nextId, "LV2 Levis", "黑白 l2", -1, "lookup_bw_73.png");

            Item s128 = createLookupPreset(++nextId, "X1 Bw Fade", "黑白 x1", -1, "lookup_bw_118.png");

            Item s129 = createLookupPreset(++nextId, "X2 Bw Fade", "黑白 x2", -1, "lookup_bw_119.png");

            Item s130 = createLookupPreset(++nextId, "X3 Bw Fade", "黑白 x3", -1, "lookup_bw_120.png");

            Item s131 = createLookupPreset(++nextId, "X4 Bw Fade", "黑白 x4", -1, "lookup_bw_121.png");

            Item s132 = createLookupPreset(++nextId, "X5 Bw Fade", "黑白 x5", -1, "lookup_bw_122.png");

            Item s133 = createLookupPreset(++nextId, "X6 Bw Fade", "黑白 x6", -1, "lookup_bw_123.png");

            Item s134 = createLookupPreset(++nextId, "IIFord Hp5", "黑白 ii", -1, "lookup_bw_128.png");

            Item s135 = createLookupPreset(++nextId, "Kodak Tri-x400", "黑白 ko", -1, "lookup_bw_133.png");

            // Appending s1, s2, s3 and s0 one at a time in this order matches how they were
            // created. Reordering these four lines would make list order disagree with id order.
            presets.add(s1);

            presets.add(s2);

            presets.add(s3);

            presets.add(s0);

            // The remaining locals s4 through s135 go to ItemUtils.addItems in groups of four,
            // along with the list, in creation order. That makes thirty-three groups, which
            // together with the four single adds above accounts for all one hundred thirty-six
            // items.
            ItemUtils.addItems(presets, s4, s5, s6, s7);

            ItemUtils.addItems(presets, s8, s9, s10, s11);

            ItemUtils.addItems(presets, s12, s13, s14, s15);

            ItemUtils.addItems(presets, s16, s17, s18, s19);

            ItemUtils.addItems(presets, s20, s21, s22, s23);

            ItemUtils.addItems(presets, s24, s25, s26, s27);

            ItemUtils.addItems(presets, s28, s29, s30, s31);

            ItemUtils.addItems(presets, s32, s33, s34, s35);

            ItemUtils.addItems(presets, s36, s37, s38, s39);

            ItemUtils.addItems(presets, s40, s41, s42, s43);

            ItemUtils.addItems(presets, s44, s45, s46, s47);

            ItemUtils.addItems(presets, s48, s49, s50, s51);

            ItemUtils.addItems(presets, s52, s53, s54, s55);

            ItemUtils.addItems(presets, s56, s57, s58, s59);

            ItemUtils.addItems(presets, s60, s61, s62, s63);

            ItemUtils.addItems(presets, s64, s65, s66, s67);

            ItemUtils.addItems(presets, s68, s69, s70, s71);

            ItemUtils.addItems(presets, s72, s73, s74, s75);

            ItemUtils.addItems(presets, s76, s77, s78, s79);

            ItemUtils.addItems(presets, s80, s81, s82, s83);

            ItemUtils.addItems(presets, s84, s85, s86, s87);

            ItemUtils.addItems(presets, s88, s89, s90, s91);

            ItemUtils.addItems(presets, s92, s93, s94, s95);

            ItemUtils.addItems(presets, s96, s97, s98, s99);

            ItemUtils.addItems(presets, s100, s101, s102, s103);

            ItemUtils.addItems(presets, s104, s105, s106, s107);

            ItemUtils.addItems(presets, s108, s109, s110, s111);

            ItemUtils.addItems(presets, s112, s113, s114, s115);

            ItemUtils.addItems(presets, s116, s117, s118, s119);

            ItemUtils.addItems(presets, s120, s121, s122, s123);

            ItemUtils.addItems(presets, s124, s125, s126, s127);

            ItemUtils.addItems(presets, s128, s129, s130, s131);

            // The last group ends at s135. Any new local has to be added to one of these calls or
            // given its own add, or it is created and consumes an id without ever reaching the
            // list.
            ItemUtils.addItems(presets, s132, s133, s134, s135);
        }

        // The same list is returned whether it was filled or not, so an unknown type gives an
        // empty list rather than null.
        return presets;
    }
}
