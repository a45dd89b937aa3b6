/*
 * Holds integer resource identifiers as compile-time constants. A drawable group maps names to
 * single int ids, and a styleable group pairs one array of attribute ids with index constants into
 * that array. Nothing here runs; callers only read the values. Each int field is a static final
 * primitive set from a literal, so the compiler copies its value into every class that uses it,
 * and a changed number reaches those classes only after they are recompiled. The ExtendTouchArea
 * array is not such a constant and is read at run time through its reference.
 */
package unnamed;

/**
 * Final, with only static nested classes and no declared constructor, so the compiler supplies a
 * public no-argument one. Instances would carry no state, and every value is reached statically as
 * ResourceIds.drawable.x or ResourceIds.styleable.x.
 */
public final class ResourceIds {

    /**
     * Each field maps a name to an int, and no two fields in this class share a value, so any of
     * them can serve as a switch case label or a map key without colliding. Values are positive,
     * lie between 2130837584 and 2130838843, and are all above every id in the styleable group.
     */
    public static final class drawable {
        /**
         * First and lowest id in the group. From here up to red_circle_fill, ids rise in the same
         * order as the names, but the gaps between neighbours vary (22 from this field to
         * blue_circle_fill, 33 from there to buzz_spinner_background_selector). Outside the runs
         * noted below, no id can be worked out from another.
         */
        public static final int abs__spinner_ab_default_holo_dark = 2130837584;
        public static final int blue_circle_fill = 2130837606;
        public static final int buzz_spinner_background_selector = 2130837639;
        /**
         * chat_attachment_icon_gift and chat_attachment_icon_previous are one apart, at 2130837668
         * and 2130837669. They are the only consecutive pair among the ids declared before the
         * default_ sets.
         */
        public static final int chat_attachment_icon_gift = 2130837668;
        public static final int chat_attachment_icon_previous = 2130837669;
        /**
         * The default_ fields form three sets of four (female, male and unknown), each in the
         * order bg320, tn, tn32, tn65. The sets are not laid out alike: the female ids are
         * 2130837769, 770, 772 and 773, which skips 771 between tn and tn32. Code must look each
         * id up by name rather than add an offset to bg320.
         */
        public static final int default_female_bg320 = 2130837769;
        public static final int default_female_tn = 2130837770;
        public static final int default_female_tn32 = 2130837772;
        public static final int default_female_tn65 = 2130837773;
        /**
         * Male repeats the female pattern. Its bg320 is 2130837775, two above female tn65 at 773,
         * and the step from tn to tn32 again skips one value, from 776 to 778.
         */
        public static final int default_male_bg320 = 2130837775;
        public static final int default_male_tn = 2130837776;
        public static final int default_male_tn32 = 2130837778;
        public static final int default_male_tn65 = 2130837779;
        /**
         * Unknown starts at 2130837783, three above male tn65 at 779, and its four ids 783 to 786
         * are consecutive with no skip, unlike the other two sets. A fixed stride from one set to
         * the next would therefore land on wrong ids.
         */
        public static final int default_unknown_bg320 = 2130837783;
        public static final int default_unknown_tn = 2130837784;
        public static final int default_unknown_tn32 = 2130837785;
        public static final int default_unknown_tn65 = 2130837786;
        /**
         * The e-prefixed fields form one unbroken run of 471 ids, 2130837790 through 2130838260,
         * split by name into six groups that begin with e0, e1, e2, e3, e4 and e5. Within a group,
         * the two characters after the group digit count through 0 to 9 and then a to f. A field's
         * id is the group's first id plus that suffix read in base 16, minus one. For e00a the
         * suffix 0a is 10, so its id is 2130837790 + 10 − 1 = 2130837799.
         */
        public static final int e001 = 2130837790;
        public static final int e002 = 2130837791;
        public static final int e003 = 2130837792;
        public static final int e004 = 2130837793;
        public static final int e005 = 2130837794;
        public static final int e006 = 2130837795;
        public static final int e007 = 2130837796;
        public static final int e008 = 2130837797;
        public static final int e009 = 2130837798;
        /**
         * First name whose suffix uses a letter. At 2130837799 it sits one above e009's
         * 2130837798, so the ids keep rising by one across the change from 9 to a.
         */
        public static final int e00a = 2130837799;
        public static final int e00b = 2130837800;
        public static final int e00c = 2130837801;
        public static final int e00d = 2130837802;
        public static final int e00e = 2130837803;
        public static final int e00f = 2130837804;
        /**
         * After e00f the suffix carries into the next digit. e010 is 2130837805, one above e00f's
         * 2130837804, so the run continues without a gap at each carry.
         */
        public static final int e010 = 2130837805;
        public static final int e011 = 2130837806;
        public static final int e012 = 2130837807;
        public static final int e013 = 2130837808;
        public static final int e014 = 2130837809;
        public static final int e015 = 2130837810;
        public static final int e016 = 2130837811;
        public static final int e017 = 2130837812;
        public static final int e018 = 2130837813;
        public static final int e019 = 2130837814;
        public static final int e01a = 2130837815;
        public static final int e01b = 2130837816;
        public static final int e01c = 2130837817;
        public static final int e01d = 2130837818;
        public static final int e01e = 2130837819;
        public static final int e01f = 2130837820;
        public static final int e020 = 2130837821;
        public static final int e021 = 2130837822;
        public static final int e022 = 2130837823;
        public static final int e023 = 2130837824;
        public static final int e024 = 2130837825;
        public static final int e025 = 2130837826;
        public static final int e026 = 2130837827;
        public static final int e027 = 2130837828;
        public static final int e028 = 2130837829;
        public static final int e029 = 2130837830;
        public static final int e02a = 2130837831;
        public static final int e02b = 2130837832;
        public static final int e02c = 2130837833;
        public static final int e02d = 2130837834;
        public static final int e02e = 2130837835;
        public static final int e02f = 2130837836;
        public static final int e030 = 2130837837;
        public static final int e031 = 2130837838;
        public static final int e032 = 2130837839;
        public static final int e033 = 2130837840;
        public static final int e034 = 2130837841;
        public static final int e035 = 2130837842;
        public static final int e036 = 2130837843;
        public static final int e037 = 2130837844;
        public static final int e038 = 2130837845;
        public static final int e039 = 2130837846;
        public static final int e03a = 2130837847;
        public static final int e03b = 2130837848;
        public static final int e03c = 2130837849;
        public static final int e03d = 2130837850;
        public static final int e03e = 2130837851;
        public static final int e03f = 2130837852;
        public static final int e040 = 2130837853;
        public static final int e041 = 2130837854;
        public static final int e042 = 2130837855;
        public static final int e043 = 2130837856;
        public static final int e044 = 2130837857;
        public static final int e045 = 2130837858;
        public static final int e046 = 2130837859;
        public static final int e047 = 2130837860;
        public static final int e048 = 2130837861;
        public static final int e049 = 2130837862;
        public static final int e04a = 2130837863;
        public static final int e04b = 2130837864;
        public static final int e04c = 2130837865;
        public static final int e04d = 2130837866;
        public static final int e04e = 2130837867;
        public static final int e04f = 2130837868;
        public static final int e050 = 2130837869;
        public static final int e051 = 2130837870;
        public static final int e052 = 2130837871;
        public static final int e053 = 2130837872;
        public static final int e054 = 2130837873;
        public static final int e055 = 2130837874;
        public static final int e056 = 2130837875;
        public static final int e057 = 2130837876;
        public static final int e058 = 2130837877;
        public static final int e059 = 2130837878;
        /**
         * Last member of the e0 group. Suffix 5a is 90, so the group holds 90 ids, from 2130837790
         * to 2130837879. Names in this group stop at 5a.
         */
        public static final int e05a = 2130837879;
        /**
         * Group e1 starts with e101, not e100, and its first id 2130837880 is exactly one above
         * e05a. The jump in names from 05a to 101 therefore leaves no gap in ids. Like e0, the
         * group ends at suffix 5a with 90 ids, up to 2130837969. Example: e10f is 2130837880 + 15
         * − 1 = 2130837894.
         */
        public static final int e101 = 2130837880;
        public static final int e102 = 2130837881;
        public static final int e103 = 2130837882;
        public static final int e104 = 2130837883;
        public static final int e105 = 2130837884;
        public static final int e106 = 2130837885;
        public static final int e107 = 2130837886;
        public static final int e108 = 2130837887;
        public static final int e109 = 2130837888;
        public static final int e10a = 2130837889;
        public static final int e10b = 2130837890;
        public static final int e10c = 2130837891;
        public static final int e10d = 2130837892;
        public static final int e10e = 2130837893;
        public static final int e10f = 2130837894;
        public static final int e110 = 2130837895;
        public static final int e111 = 2130837896;
        public static final int e112 = 2130837897;
        public static final int e113 = 2130837898;
        public static final int e114 = 2130837899;
        public static final int e115 = 2130837900;
        public static final int e116 = 2130837901;
        public static final int e117 = 2130837902;
        public static final int e118 = 2130837903;
        public static final int e119 = 2130837904;
        public static final int e11a = 2130837905;
        public static final int e11b = 2130837906;
        public static final int e11c = 2130837907;
        public static final int e11d = 2130837908;
        public static final int e11e = 2130837909;
        public static final int e11f = 2130837910;
        public static final int e120 = 2130837911;
        public static final int e121 = 2130837912;
        public static final int e122 = 2130837913;
        public static final int e123 = 2130837914;
        public static final int e124 = 2130837915;
        public static final int e125 = 2130837916;
        public static final int e126 = 2130837917;
        public static final int e127 = 2130837918;
        public static final int e128 = 2130837919;
        public static final int e129 = 2130837920;
        public static final int e12a = 2130837921;
        public static final int e12b = 2130837922;
        public static final int e12c = 2130837923;
        public static final int e12d = 2130837924;
        public static final int e12e = 2130837925;
        public static final int e12f = 2130837926;
        public static final int e130 = 2130837927;
        public static final int e131 = 2130837928;
        public static final int e132 = 2130837929;
        public static final int e133 = 2130837930;
        public static final int e134 = 2130837931;
        public static final int e135 = 2130837932;
        public static final int e136 = 2130837933;
        public static final int e137 = 2130837934;
        public static final int e138 = 2130837935;
        public static final int e139 = 2130837936;
        public static final int e13a = 2130837937;
        public static final int e13b = 2130837938;
        public static final int e13c = 2130837939;
        public static final int e13d = 2130837940;
        public static final int e13e = 2130837941;
        public static final int e13f = 2130837942;
        public static final int e140 = 2130837943;
        public static final int e141 = 2130837944;
        public static final int e142 = 2130837945;
        public static final int e143 = 2130837946;
        public static final int e144 = 2130837947;
        public static final int e145 = 2130837948;
        public static final int e146 = 2130837949;
        public static final int e147 = 2130837950;
        public static final int e148 = 2130837951;
        public static final int e149 = 2130837952;
        public static final int e14a = 2130837953;
        public static final int e14b = 2130837954;
        public static final int e14c = 2130837955;
        public static final int e14d = 2130837956;
        public static final int e14e = 2130837957;
        public static final int e14f = 2130837958;
        public static final int e150 = 2130837959;
        public static final int e151 = 2130837960;
        public static final int e152 = 2130837961;
        public static final int e153 = 2130837962;
        public static final int e154 = 2130837963;
        public static final int e155 = 2130837964;
        public static final int e156 = 2130837965;
        public static final int e157 = 2130837966;
        public static final int e158 = 2130837967;
        public static final int e159 = 2130837968;
        public static final int e15a = 2130837969;
        /**
         * Group e2 runs from 2130837970 to 2130838052 and ends at suffix 53, so it holds 83 ids,
         * fewer than the first two groups. Because the group sizes differ, the start of a later
         * group cannot be found by multiplying a fixed group size.
         */
        public static final int e201 = 2130837970;
        public static final int e202 = 2130837971;
        public static final int e203 = 2130837972;
        public static final int e204 = 2130837973;
        public static final int e205 = 2130837974;
        public static final int e206 = 2130837975;
        public static final int e207 = 2130837976;
        public static final int e208 = 2130837977;
        public static final int e209 = 2130837978;
        public static final int e20a = 2130837979;
        public static final int e20b = 2130837980;
        public static final int e20c = 2130837981;
        public static final int e20d = 2130837982;
        public static final int e20e = 2130837983;
        public static final int e20f = 2130837984;
        public static final int e210 = 2130837985;
        public static final int e211 = 2130837986;
        public static final int e212 = 2130837987;
        public static final int e213 = 2130837988;
        public static final int e214 = 2130837989;
        public static final int e215 = 2130837990;
        public static final int e216 = 2130837991;
        public static final int e217 = 2130837992;
        public static final int e218 = 2130837993;
        public static final int e219 = 2130837994;
        public static final int e21a = 2130837995;
        public static final int e21b = 2130837996;
        public static final int e21c = 2130837997;
        public static final int e21d = 2130837998;
        public static final int e21e = 2130837999;
        public static final int e21f = 2130838000;
        public static final int e220 = 2130838001;
        public static final int e221 = 2130838002;
        public static final int e222 = 2130838003;
        public static final int e223 = 2130838004;
        public static final int e224 = 2130838005;
        public static final int e225 = 2130838006;
        public static final int e226 = 2130838007;
        public static final int e227 = 2130838008;
        public static final int e228 = 2130838009;
        public static final int e229 = 2130838010;
        public static final int e22a = 2130838011;
        public static final int e22b = 2130838012;
        public static final int e22c = 2130838013;
        public static final int e22d = 2130838014;
        public static final int e22e = 2130838015;
        public static final int e22f = 2130838016;
        public static final int e230 = 2130838017;
        public static final int e231 = 2130838018;
        public static final int e232 = 2130838019;
        public static final int e233 = 2130838020;
        public static final int e234 = 2130838021;
        public static final int e235 = 2130838022;
        public static final int e236 = 2130838023;
        public static final int e237 = 2130838024;
        public static final int e238 = 2130838025;
        public static final int e239 = 2130838026;
        public static final int e23a = 2130838027;
        public static final int e23b = 2130838028;
        public static final int e23c = 2130838029;
        public static final int e23d = 2130838030;
        public static final int e23e = 2130838031;
        public static final int e23f = 2130838032;
        public static final int e240 = 2130838033;
        public static final int e241 = 2130838034;
        public static final int e242 = 2130838035;
        public static final int e243 = 2130838036;
        public static final int e244 = 2130838037;
        public static final int e245 = 2130838038;
        public static final int e246 = 2130838039;
        public static final int e247 = 2130838040;
        public static final int e248 = 2130838041;
        public static final int e249 = 2130838042;
        public static final int e24a = 2130838043;
        public static final int e24b = 2130838044;
        public static final int e24c = 2130838045;
        public static final int e24d = 2130838046;
        public static final int e24e = 2130838047;
        public static final int e24f = 2130838048;
        public static final int e250 = 2130838049;
        public static final int e251 = 2130838050;
        public static final int e252 = 2130838051;
        public static final int e253 = 2130838052;
        /**
         * Group e3 starts at 2130838053, one above e253, and ends at e34d. Suffix 4d is 77, so its
         * 77 ids reach 2130838053 + 77 − 1 = 2130838129.
         */
        public static final int e301 = 2130838053;
        public static final int e302 = 2130838054;
        public static final int e303 = 2130838055;
        public static final int e304 = 2130838056;
        public static final int e305 = 2130838057;
        public static final int e306 = 2130838058;
        public static final int e307 = 2130838059;
        public static final int e308 = 2130838060;
        public static final int e309 = 2130838061;
        public static final int e30a = 2130838062;
        public static final int e30b = 2130838063;
        public static final int e30c = 2130838064;
        public static final int e30d = 2130838065;
        public static final int e30e = 2130838066;
        public static final int e30f = 2130838067;
        public static final int e310 = 2130838068;
        public static final int e311 = 2130838069;
        public static final int e312 = 2130838070;
        public static final int e313 = 2130838071;
        public static final int e314 = 2130838072;
        public static final int e315 = 2130838073;
        public static final int e316 = 2130838074;
        public static final int e317 = 2130838075;
        public static final int e318 = 2130838076;
        public static final int e319 = 2130838077;
        public static final int e31a = 2130838078;
        public static final int e31b = 2130838079;
        public static final int e31c = 2130838080;
        public static final int e31d = 2130838081;
        public static final int e31e = 2130838082;
        public static final int e31f = 2130838083;
        public static final int e320 = 2130838084;
        public static final int e321 = 2130838085;
        public static final int e322 = 2130838086;
        public static final int e323 = 2130838087;
        public static final int e324 = 2130838088;
        public static final int e325 = 2130838089;
        public static final int e326 = 2130838090;
        public static final int e327 = 2130838091;
        public static final int e328 = 2130838092;
        public static final int e329 = 2130838093;
        public static final int e32a = 2130838094;
        public static final int e32b = 2130838095;
        public static final int e32c = 2130838096;
        public static final int e32d = 2130838097;
        public static final int e32e = 2130838098;
        public static final int e32f = 2130838099;
        public static final int e330 = 2130838100;
        public static final int e331 = 2130838101;
        public static final int e332 = 2130838102;
        public static final int e333 = 2130838103;
        public static final int e334 = 2130838104;
        public static final int e335 = 2130838105;
        public static final int e336 = 2130838106;
        public static final int e337 = 2130838107;
        public static final int e338 = 2130838108;
        public static final int e339 = 2130838109;
        public static final int e33a = 2130838110;
        public static final int e33b = 2130838111;
        public static final int e33c = 2130838112;
        public static final int e33d = 2130838113;
        public static final int e33e = 2130838114;
        public static final int e33f = 2130838115;
        public static final int e340 = 2130838116;
        public static final int e341 = 2130838117;
        public static final int e342 = 2130838118;
        public static final int e343 = 2130838119;
        public static final int e344 = 2130838120;
        public static final int e345 = 2130838121;
        public static final int e346 = 2130838122;
        public static final int e347 = 2130838123;
        public static final int e348 = 2130838124;
        public static final int e349 = 2130838125;
        public static final int e34a = 2130838126;
        public static final int e34b = 2130838127;
        public static final int e34c = 2130838128;
        public static final int e34d = 2130838129;
        /**
         * Group e4 starts at 2130838130, one above e34d, and ends at e44c. Suffix 4c is 76, so its
         * last id is 2130838130 + 76 − 1 = 2130838205.
         */
        public static final int e401 = 2130838130;
        public static final int e402 = 2130838131;
        public static final int e403 = 2130838132;
        public static final int e404 = 2130838133;
        public static final int e405 = 2130838134;
        public static final int e406 = 2130838135;
        public static final int e407 = 2130838136;
        public static final int e408 = 2130838137;
        public static final int e409 = 2130838138;
        public static final int e40a = 2130838139;
        public static final int e40b = 2130838140;
        public static final int e40c = 2130838141;
        public static final int e40d = 2130838142;
        public static final int e40e = 2130838143;
        public static final int e40f = 2130838144;
        public static final int e410 = 2130838145;
        public static final int e411 = 2130838146;
        public static final int e412 = 2130838147;
        public static final int e413 = 2130838148;
        public static final int e414 = 2130838149;
        public static final int e415 = 2130838150;
        public static final int e416 = 2130838151;
        public static final int e417 = 2130838152;
        public static final int e418 = 2130838153;
        public static final int e419 = 2130838154;
        public static final int e41a = 2130838155;
        public static final int e41b = 2130838156;
        public static final int e41c = 2130838157;
        public static final int e41d = 2130838158;
        public static final int e41e = 2130838159;
        public static final int e41f = 2130838160;
        public static final int e420 = 2130838161;
        public static final int e421 = 2130838162;
        public static final int e422 = 2130838163;
        public static final int e423 = 2130838164;
        public static final int e424 = 2130838165;
        public static final int e425 = 2130838166;
        public static final int e426 = 2130838167;
        public static final int e427 = 2130838168;
        public static final int e428 = 2130838169;
        public static final int e429 = 2130838170;
        public static final int e42a = 2130838171;
        public static final int e42b = 2130838172;
        public static final int e42c = 2130838173;
        public static final int e42d = 2130838174;
        public static final int e42e = 2130838175;
        public static final int e42f = 2130838176;
        public static final int e430 = 2130838177;
        public static final int e431 = 2130838178;
        public static final int e432 = 2130838179;
        public static final int e433 = 2130838180;
        public static final int e434 = 2130838181;
        public static final int e435 = 2130838182;
        public static final int e436 = 2130838183;
        public static final int e437 = 2130838184;
        public static final int e438 = 2130838185;
        public static final int e439 = 2130838186;
        public static final int e43a = 2130838187;
        public static final int e43b = 2130838188;
        public static final int e43c = 2130838189;
        public static final int e43d = 2130838190;
        public static final int e43e = 2130838191;
        public static final int e43f = 2130838192;
        public static final int e440 = 2130838193;
        public static final int e441 = 2130838194;
        public static final int e442 = 2130838195;
        public static final int e443 = 2130838196;
        public static final int e444 = 2130838197;
        public static final int e445 = 2130838198;
        public static final int e446 = 2130838199;
        public static final int e447 = 2130838200;
        public static final int e448 = 2130838201;
        public static final int e449 = 2130838202;
        public static final int e44a = 2130838203;
        public static final int e44b = 2130838204;
        public static final int e44c = 2130838205;
        /**
         * Group e5, the last, starts at 2130838206 and ends at e537. Suffix 37 is 55, so its last
         * id is 2130838206 + 55 − 1 = 2130838260. The six group sizes 90, 90, 83, 77, 76 and 55
         * add up to the 471 ids of the whole run.
         */
        public static final int e501 = 2130838206;
        public static final int e502 = 2130838207;
        public static final int e503 = 2130838208;
        public static final int e504 = 2130838209;
        public static final int e505 = 2130838210;
        public static final int e506 = 2130838211;
        public static final int e507 = 2130838212;
        public static final int e508 = 2130838213;
        public static final int e509 = 2130838214;
        public static final int e50a = 2130838215;
        public static final int e50b = 2130838216;
        public static final int e50c = 2130838217;
        public static final int e50d = 2130838218;
        public static final int e50e = 2130838219;
        public static final int e50f = 2130838220;
        public static final int e510 = 2130838221;
        public static final int e511 = 2130838222;
        public static final int e512 = 2130838223;
        public static final int e513 = 2130838224;
        public static final int e514 = 2130838225;
        public static final int e515 = 2130838226;
        public static final int e516 = 2130838227;
        public static final int e517 = 2130838228;
        public static final int e518 = 2130838229;
        public static final int e519 = 2130838230;
        public static final int e51a = 2130838231;
        public static final int e51b = 2130838232;
        public static final int e51c = 2130838233;
        public static final int e51d = 2130838234;
        public static final int e51e = 2130838235;
        public static final int e51f = 2130838236;
        public static final int e520 = 2130838237;
        public static final int e521 = 2130838238;
        public static final int e522 = 2130838239;
        public static final int e523 = 2130838240;
        public static final int e524 = 2130838241;
        public static final int e525 = 2130838242;
        public static final int e526 = 2130838243;
        public static final int e527 = 2130838244;
        public static final int e528 = 2130838245;
        public static final int e529 = 2130838246;
        public static final int e52a = 2130838247;
        public static final int e52b = 2130838248;
        public static final int e52c = 2130838249;
        public static final int e52d = 2130838250;
        public static final int e52e = 2130838251;
        public static final int e52f = 2130838252;
        public static final int e530 = 2130838253;
        public static final int e531 = 2130838254;
        public static final int e532 = 2130838255;
        public static final int e533 = 2130838256;
        public static final int e534 = 2130838257;
        public static final int e535 = 2130838258;
        public static final int e536 = 2130838259;
        /**
         * Highest e id. No other field in the group lies between 2130837790 and this value:
         * default_unknown_tn65 is below it, and the next declared id is 30 above. A range test
         * from e001 to e537 therefore matches exactly the e-prefixed fields.
         */
        public static final int e537 = 2130838260;
        /**
         * The generic_ fields run from 2130838290 to 2130838372 with uneven gaps. Only a few
         * neighbours are consecutive: short_down_overlay and short_green (306, 307), the two short
         * buttons at 318 and 319, the two points icons (352, 353) and the two transparent
         * backgrounds (371, 372).
         */
        public static final int generic_button_down_overlay = 2130838290;
        public static final int generic_button_green_rest_nogradient = 2130838295;
        public static final int generic_button_short_down_overlay = 2130838306;
        /**
         * Base and _rest variants are not always adjacent. short_green is 2130838307 and
         * short_green_rest is 2130838309, two apart, while the short pair at 318 and 319 is one
         * apart. A variant's id cannot be found by adding a fixed offset to its base.
         */
        public static final int generic_button_short_green = 2130838307;
        public static final int generic_button_short_green_rest = 2130838309;
        public static final int generic_button_short_grey_rest = 2130838311;
        public static final int generic_button_short_skoutblue = 2130838318;
        public static final int generic_button_short_skoutblue_rest = 2130838319;
        /**
         * The two points icons differ in size and colour by name, yet they sit at consecutive ids
         * 2130838352 and 2130838353, so nothing in the values encodes size or colour.
         */
        public static final int generic_points_icon_12x12dp_grey = 2130838352;
        public static final int generic_points_icon_16x16dp_white = 2130838353;
        public static final int generic_transparent_background = 2130838371;
        public static final int generic_transparent_item_background = 2130838372;
        public static final int gradientcircle = 2130838376;
        /**
         * The four circle_fill fields are far apart: blue at 2130837606, light_grey at 2130838427,
         * red at 2130838703 and white at 2130838836. They are also declared in different places,
         * so code that handles every circle fill has to name each one.
         */
        public static final int light_grey_circle_fill = 2130838427;
        /**
         * matchalert_smiley_01 to _08 are consecutive, 2130838435 to 2130838442, so smiley n has
         * id 2130838435 + n − 1. For n = 5 that gives 2130838439, the value of
         * matchalert_smiley_05. Any n outside 1 to 8 gives an id that no field holds; n = 9 gives
         * 2130838443.
         */
        public static final int matchalert_smiley_01 = 2130838435;
        public static final int matchalert_smiley_02 = 2130838436;
        public static final int matchalert_smiley_03 = 2130838437;
        public static final int matchalert_smiley_04 = 2130838438;
        public static final int matchalert_smiley_05 = 2130838439;
        public static final int matchalert_smiley_06 = 2130838440;
        public static final int matchalert_smiley_07 = 2130838441;
        public static final int matchalert_smiley_08 = 2130838442;
        public static final int red_circle_fill = 2130838703;
        /**
         * The belranix_pastel_ ids (2130838840 to 2130838843) are higher than every smile_ id
         * declared after them. The list is therefore ordered by name, not by id, and code must not
         * assume declaration order matches numeric order. The four pastel ids are consecutive
         * among themselves.
         */
        public static final int belranix_pastel_blue = 2130838840;
        public static final int belranix_pastel_green = 2130838841;
        public static final int belranix_pastel_pink = 2130838842;
        public static final int belranix_pastel_yellow = 2130838843;
        /**
         * The 24 smile_ fields are consecutive, 2130838771 to 2130838794, in alphabetical order of
         * their suffixes. The k-th name in that order, counting from zero, therefore has id
         * 2130838771 + k. smile_heart is at k = 10, so its id is 2130838781.
         */
        public static final int smile_angry = 2130838771;
        public static final int smile_baring_teeth = 2130838772;
        public static final int smile_big_smile = 2130838773;
        public static final int smile_blow_kiss = 2130838774;
        public static final int smile_blush = 2130838775;
        public static final int smile_broken_heart = 2130838776;
        public static final int smile_crying = 2130838777;
        public static final int smile_devil = 2130838778;
        public static final int smile_drink = 2130838779;
        public static final int smile_embarassed = 2130838780;
        public static final int smile_heart = 2130838781;
        public static final int smile_in_love = 2130838782;
        public static final int smile_kiss = 2130838783;
        public static final int smile_kiss_lips = 2130838784;
        public static final int smile_lips_sealed = 2130838785;
        public static final int smile_sad = 2130838786;
        public static final int smile_smile = 2130838787;
        public static final int smile_smile_with_tongue = 2130838788;
        public static final int smile_surprised = 2130838789;
        public static final int smile_sweat = 2130838790;
        public static final int smile_thumbs_up = 2130838791;
        public static final int smile_unamused = 2130838792;
        public static final int smile_wink = 2130838793;
        /**
         * Highest smile_ id. No other field falls between 2130838771 and this value, so a range
         * test between them matches exactly the 24 smile_ fields.
         */
        public static final int smile_wink_with_tongue = 2130838794;
        /**
         * white_circle_fill (2130838836) lies numerically between the smile_ block and the
         * belranix_pastel_ block but is declared last, which is another case where id order and
         * declaration order differ.
         */
        public static final int white_circle_fill = 2130838836;
    }

    /**
     * Holds one attribute set, ExtendTouchArea: an array of five attribute ids plus one index
     * constant per attribute, giving that attribute's position in the array. The index constants,
     * not the order of names, decide which id belongs to which attribute.
     */
    public static final class styleable {
        /**
         * The five ids are consecutive and ascending, from 2130772171 to 2130772175, and each is
         * below the lowest drawable id. Being an array, the field is not a compile-time constant:
         * final fixes only the reference. The index constants below stay correct only while the
         * elements keep this order and count.
         */
        public static final int[] ExtendTouchArea = {2130772171, 2130772172, 2130772173, 2130772174, 2130772175};
        /**
         * Index 0 selects 2130772171, the first element.
         */
        public static final int ExtendTouchArea_extendAll = 0;
        /**
         * extendDown uses the last index, 4, which selects 2130772175. The constants are declared
         * in name order, and that differs from index order.
         */
        public static final int ExtendTouchArea_extendDown = 4;
        /**
         * Index 2 selects 2130772173, the middle element.
         */
        public static final int ExtendTouchArea_extendLeft = 2;
        /**
         * Index 3 selects 2130772174.
         */
        public static final int ExtendTouchArea_extendRight = 3;
        /**
         * Index 1 selects 2130772172. Each of the five indices 0 to 4 is used once, so every array
         * element has exactly one name, and each index from these constants is within the bounds
         * of the five-element array.
         */
        public static final int ExtendTouchArea_extendUp = 1;
    }
}
