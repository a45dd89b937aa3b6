/*
 * Declares a final holder whose seven nested classes carry public static final int fields and one
 * lookup method. Most fields are set at declaration and are constant variables, which javac copies
 * into each class that reads them. The rest are blank finals that each nested class's static
 * initializer assigns once, so readers fetch them at run time and the first such read initializes
 * that nested class. Drawables.getResourceId turns a code point from U+E001 to U+E537 into a field
 * name such as e10a and reads that field by reflection, returning 0 when none matches. Every field
 * is final and nothing mutates, so no call order is required.
 */
package unnamed;

/**
 * Holds int constants grouped by kind in nested classes. The same simple name can appear in more
 * than one nested class with a different value, so always use the qualified name. For example,
 * Colors.belranix_pastel_blue is 2131624083 and Drawables.belranix_pastel_blue is 2130838840;
 * Ids.action_settings is 2131691097 and Strings.action_settings is 2131166681.
 */
public final class R2 {
    /**
     * Values climb strictly in declaration order, from acid_green_for_daily_offer at 2131623942 to
     * white_75 at 2131624110, and the four blank finals sit in the slots their numbers belong to.
     * Placing a new entry by value keeps that order. Numbers skipped inside the range, such as
     * 2131623943 between acid_green_for_daily_offer and background, are held by no field in
     * Colors.
     */
    public static final class Colors {
        /**
         * Set at declaration, so it is a constant variable: javac writes 2131623942 straight into
         * each class that uses it. If this number changes, those classes keep the old one until
         * they are recompiled.
         */
        public static final int acid_green_for_daily_offer = 2131623942;
        public static final int background = 2131623944;
        /**
         * Blank final, assigned 2131623949 in the static block. It is not a constant expression,
         * so a switch case label or an annotation value naming Colors.black will not compile, and
         * reading it from another class goes through the field and first initializes Colors.
         * Removing the assignment, or adding a second one, is a compile error.
         */
        public static final int black;
        /**
         * black_20 through black_75, including the blank black_25, fill 2131623950 to 2131623954
         * without a gap, one number per field in name order.
         */
        public static final int black_20 = 2131623950;
        /**
         * Gets 2131623951 from the static block, the only number between black_20 and black_30.
         */
        public static final int black_25;
        public static final int black_30 = 2131623952;
        public static final int black_50 = 2131623953;
        public static final int black_75 = 2131623954;
        public static final int buzz_spinner_pressed = 2131623963;
        public static final int buzz_transparent = 2131623964;
        public static final int chat_media_additional_menu_background = 2131623969;
        public static final int chat_media_main_background = 2131623970;
        public static final int chat_media_separators = 2131623971;
        public static final int chat_separator = 2131623972;
        /**
         * Spelled in camelCase, unlike most of its neighbours. Java names are case-sensitive, so
         * references must match darkGray exactly. Its 2131623999 is followed directly by
         * description_text at 2131624000.
         */
        public static final int darkGray = 2131623999;
        public static final int description_text = 2131624000;
        public static final int exuberant_blue = 2131624005;
        public static final int form_background = 2131624008;
        public static final int full_screen_gallery_gallery_dropdown_main_text_color = 2131624009;
        public static final int full_screen_gallery_gallery_dropdown_secondary_text_color = 2131624010;
        public static final int generic_pressed_tint = 2131624011;
        /**
         * gray, gray30, gray43 and gray_separator hold 2131624012 to 2131624015. The numeric
         * suffixes here carry no underscore, unlike black_20 or white_20, and references must use
         * them as written.
         */
        public static final int gray = 2131624012;
        public static final int gray30 = 2131624013;
        public static final int gray43 = 2131624014;
        public static final int gray_separator = 2131624015;
        public static final int hint_text_color = 2131624020;
        public static final int holo_light_pressed = 2131624021;
        public static final int holo_light_selected = 2131624022;
        public static final int icebreaker_popup_background = 2131624023;
        public static final int list_item_primary_text = 2131624025;
        public static final int list_item_secondary_read_text = 2131624026;
        public static final int list_item_secondary_unread_text = 2131624027;
        public static final int main_text = 2131624028;
        public static final int meetme_purple = 2131624041;
        public static final int menu_highlight = 2131624042;
        public static final int menu_item_background = 2131624043;
        public static final int mini_profile_text_color = 2131624044;
        public static final int neutral_grey_text = 2131624047;
        /**
         * passport_destination_light_background is 2131624048 and points_background 2131624055;
         * the six numbers between them belong to no field in Colors.
         */
        public static final int passport_destination_light_background = 2131624048;
        public static final int points_background = 2131624055;
        public static final int popup_background_color = 2131624056;
        public static final int popup_bkg = 2131624057;
        /**
         * red at 2131624068 follows popup_bkg at 2131624057, so Colors leaves the ten numbers from
         * 2131624058 to 2131624067 unused.
         */
        public static final int red = 2131624068;
        public static final int searchbar_pressed_tint = 2131624071;
        public static final int separator = 2131624076;
        public static final int separator_stripe = 2131624077;
        public static final int separator_text = 2131624078;
        /**
         * The belranix_* block sits after separator_text, not among the b names, because Colors is
         * ordered by value: separator_text is 2131624078 and belranix_blue is 2131624079. The
         * block then runs without a gap to belranix_turquoise at 2131624094.
         */
        public static final int belranix_blue = 2131624079;
        public static final int belranix_blue_20 = 2131624080;
        public static final int belranix_blue_80 = 2131624081;
        public static final int belranix_blue_90 = 2131624082;
        public static final int belranix_pastel_blue = 2131624083;
        public static final int belranix_pastel_green = 2131624084;
        public static final int belranix_pastel_green_50 = 2131624085;
        public static final int belranix_pastel_indigo = 2131624086;
        public static final int belranix_pastel_orange = 2131624087;
        public static final int belranix_pastel_pink = 2131624088;
        public static final int belranix_pastel_purple = 2131624089;
        /**
         * Blank final. Its value, 2131624090, fills the slot between belranix_pastel_purple
         * (2131624089) and belranix_pastel_watermelon (2131624091).
         */
        public static final int belranix_pastel_red;
        public static final int belranix_pastel_watermelon = 2131624091;
        public static final int belranix_pastel_yellow = 2131624092;
        public static final int belranix_pink = 2131624093;
        public static final int belranix_turquoise = 2131624094;
        /**
         * After belranix_turquoise at 2131624094 the values skip 2131624095. spinnerColorPrimary,
         * spinnerColorPrimaryDark and spinnerWindowBackgroundColor then take 2131624096 to
         * 2131624098.
         */
        public static final int spinnerColorPrimary = 2131624096;
        public static final int spinnerColorPrimaryDark = 2131624097;
        public static final int spinnerWindowBackgroundColor = 2131624098;
        public static final int stroke = 2131624099;
        /**
         * stroke is 2131624099 and transparent is 2131624104, so Colors has no field for
         * 2131624100 to 2131624103.
         */
        public static final int transparent = 2131624104;
        /**
         * Blank final set to 2131624105 by the static block, between transparent at 2131624104 and
         * white_20 at 2131624106. Like the other blank finals, it cannot serve as a switch case
         * label, while white_20 below can.
         */
        public static final int white;
        public static final int white_20 = 2131624106;
        public static final int white_50 = 2131624107;
        public static final int white_60 = 2131624108;
        public static final int white_70 = 2131624109;
        public static final int white_75 = 2131624110;

        static {
            // Runs once, when Colors is initialized. By then the JVM has already stored every
            // constant variable in the class, so only these four blank finals are set here. None
            // of the four statements reads another field, so their order does not matter.
            black = 2131623949;
            black_25 = 2131623951;
            belranix_pastel_red = 2131624090;
            white = 2131624105;
        }
    }

    /**
     * Declared in name order, not value order. activity_horizontal_margin comes first at
     * 2131427398, while the chat_media_bar_* blank finals below hold the lower 2131427350 to
     * 2131427353. Twenty fields are blank finals, one per assignment in the static block, mixed
     * freely with declared constants inside the same name groups.
     */
    public static final class Dimens {
        /**
         * activity_horizontal_margin and activity_vertical_margin are 2131427398 and 2131427453;
         * despite the paired names their values are far apart, so neither can be derived from the
         * other.
         */
        public static final int activity_horizontal_margin = 2131427398;
        public static final int activity_vertical_margin = 2131427453;
        public static final int chat_bottom_bar_button_height = 2131427470;
        public static final int chat_bottom_bar_button_width = 2131427471;
        public static final int chat_camera_btns_layout_portrait = 2131427473;
        /**
         * Blank final that receives 2131427350 from the static block, the lowest value in Dimens.
         * Reading it from another class goes through Dimens at run time. By contrast,
         * chat_bottom_bar_button_height above is copied into the reading class when that class is
         * compiled.
         */
        public static final int chat_media_bar_button_narrow_margin;
        public static final int chat_media_bar_button_normal_margin;
        public static final int chat_media_bar_narrow_height;
        public static final int chat_media_bar_normal_height;
        /**
         * chat_media_emoji_margin_in_list to chat_media_emoji_textsize_in_list are blank finals
         * holding 2131427475 to 2131427479 in declaration order. chat_media_emoji_textsize_in_tabs
         * continues the run at 2131427480.
         */
        public static final int chat_media_emoji_margin_in_list;
        public static final int chat_media_emoji_row_height;
        public static final int chat_media_emoji_row_margin_top;
        public static final int chat_media_emoji_size_in_list;
        public static final int chat_media_emoji_textsize_in_list;
        /**
         * The only chat_media_emoji_* dimension set at declaration, and so the only one in that
         * group usable where Java demands a compile-time constant.
         */
        public static final int chat_media_emoji_textsize_in_tabs = 2131427480;
        /**
         * chat_media_gift_row_height, _margin and _width are blank finals at 2131427481,
         * 2131427482 and 2131427483. chat_media_gift_tab_height picks up at 2131427484 with a
         * declared value. The blank chat_media_gift_tab_margin and chat_media_gift_tab_width
         * follow at 2131427485 and 2131427486.
         */
        public static final int chat_media_gift_row_height;
        public static final int chat_media_gift_row_margin;
        public static final int chat_media_gift_row_width;
        public static final int chat_media_gift_tab_height = 2131427484;
        public static final int chat_media_gift_tab_margin;
        public static final int chat_media_gift_tab_width;
        /**
         * chat_media_send_button_width and chat_media_sound_cancel_tooltip_offset_y take
         * 2131427487 and 2131427488, ending the run that began at chat_media_emoji_margin_in_list.
         */
        public static final int chat_media_send_button_width;
        public static final int chat_media_sound_cancel_tooltip_offset_y;
        /**
         * chat_media_sound_mic_btn_size and chat_media_submenu_height_default take 2131427354 and
         * 2131427355, straight after chat_media_bar_normal_height at 2131427353. That puts them
         * far from the other chat_media_* numbers near 2131427480, so a name group says nothing
         * about where a value lies.
         */
        public static final int chat_media_sound_mic_btn_size;
        public static final int chat_media_submenu_height_default;
        /**
         * chat_sound_record_holder_width and chat_text_size are adjacent values, 2131427498 and
         * 2131427499.
         */
        public static final int chat_sound_record_holder_width = 2131427498;
        public static final int chat_text_size = 2131427499;
        /**
         * emoji_keyboard_tab_height and the two full_screen_gallery_* text sizes form a run from
         * 2131427525 to 2131427527.
         */
        public static final int emoji_keyboard_tab_height = 2131427525;
        public static final int full_screen_gallery_gallery_dropdown_main_text_size = 2131427526;
        public static final int full_screen_gallery_gallery_dropdown_secondary_text_size = 2131427527;
        public static final int loading_circle_size = 2131427535;
        /**
         * progress_bar_size at 2131427575 and the four quick_gallery_* sizes form an unbroken run
         * to 2131427579. Two of those, quick_gallery_grid_separator_width and
         * quick_gallery_send_size, are blank finals filled in the static block.
         */
        public static final int progress_bar_size = 2131427575;
        public static final int quick_gallery_grid_separator_width;
        public static final int quick_gallery_send_size;
        public static final int quick_gallery_send_text_size = 2131427578;
        public static final int quick_gallery_separator_width = 2131427579;

        static {
            // Twenty assignments in declaration order, one per blank final. Their values jump
            // around: 2131427353 is followed by 2131427475, and later 2131427488 by 2131427354.
            // That is harmless because each statement stands alone. Dropping a field or its
            // assignment on its own breaks the build, since a blank final must be assigned exactly
            // once here.
            chat_media_bar_button_narrow_margin = 2131427350;
            chat_media_bar_button_normal_margin = 2131427351;
            chat_media_bar_narrow_height = 2131427352;
            chat_media_bar_normal_height = 2131427353;
            chat_media_emoji_margin_in_list = 2131427475;
            chat_media_emoji_row_height = 2131427476;
            chat_media_emoji_row_margin_top = 2131427477;
            chat_media_emoji_size_in_list = 2131427478;
            chat_media_emoji_textsize_in_list = 2131427479;
            chat_media_gift_row_height = 2131427481;
            chat_media_gift_row_margin = 2131427482;
            chat_media_gift_row_width = 2131427483;
            chat_media_gift_tab_margin = 2131427485;
            chat_media_gift_tab_width = 2131427486;
            chat_media_send_button_width = 2131427487;
            chat_media_sound_cancel_tooltip_offset_y = 2131427488;
            chat_media_sound_mic_btn_size = 2131427354;
            chat_media_submenu_height_default = 2131427355;
            quick_gallery_grid_separator_width = 2131427576;
            quick_gallery_send_size = 2131427577;
        }
    }

    /**
     * Holds 471 fields named e plus three lowercase hex digits, in six blocks, alongside
     * hand-named drawables and the one method in R2. Each e-field is set at declaration. The five
     * blank finals all have other names, so getResourceId only ever reads constant-valued fields.
     */
    public static final class Drawables {
        /**
         * At 2130837584 this is the lowest value in Drawables; its name keeps the double
         * underscore as written.
         */
        public static final int abs__spinner_ab_default_holo_dark = 2130837584;
        /**
         * Blank final set to 2130837603 in the static block, between
         * abs__spinner_ab_default_holo_dark at 2130837584 and blue_circle_fill at 2130837606.
         * Reading it from another class initializes Drawables if that has not happened yet.
         */
        public static final int backspace;
        public static final int blue_circle_fill = 2130837606;
        /**
         * Blank final that receives 2130837639 from the static block, between blue_circle_fill at
         * 2130837606 and camera_flip at 2130837650.
         */
        public static final int buzz_spinner_background_selector;
        /**
         * camera_flip, camera_library_send, camera_maximize, camera_minimize and
         * camera_send_android are 2130837650, 2130837652, 2130837653, 2130837654 and 2130837656.
         * The skipped numbers 2130837651 and 2130837655 belong to no field in Drawables.
         */
        public static final int camera_flip = 2130837650;
        public static final int camera_library_send = 2130837652;
        public static final int camera_maximize = 2130837653;
        public static final int camera_minimize = 2130837654;
        public static final int camera_send_android = 2130837656;
        /**
         * The four chat_attachment_* drawables hold consecutive values 2130837666 to 2130837669 in
         * name order.
         */
        public static final int chat_attachment_butcon = 2130837666;
        public static final int chat_attachment_icon_camera = 2130837667;
        public static final int chat_attachment_icon_gift = 2130837668;
        public static final int chat_attachment_icon_previous = 2130837669;
        /**
         * chat_bar_camera_button to chat_bar_text_button hold 2130837677 to 2130837683, one per
         * name in order.
         */
        public static final int chat_bar_camera_button = 2130837677;
        public static final int chat_bar_gift_button = 2130837678;
        public static final int chat_bar_library_button = 2130837679;
        public static final int chat_bar_mic_button = 2130837680;
        public static final int chat_bar_send_button = 2130837681;
        public static final int chat_bar_smileys_button = 2130837682;
        public static final int chat_bar_text_button = 2130837683;
        /**
         * Each chat_icons_color_* drawable has a _grey partner one number higher, for example
         * camera at 2130837690 and camera_grey at 2130837691. Nothing here ties a pair together,
         * so code that swaps between the two must name both fields.
         */
        public static final int chat_icons_color_camera = 2130837690;
        public static final int chat_icons_color_camera_grey = 2130837691;
        public static final int chat_icons_color_gift = 2130837692;
        public static final int chat_icons_color_gift_grey = 2130837693;
        public static final int chat_icons_color_photo = 2130837694;
        public static final int chat_icons_color_photo_grey = 2130837695;
        public static final int chat_icons_color_talk = 2130837696;
        public static final int chat_icons_color_talk_grey = 2130837697;
        public static final int chat_icons_grey_type = 2130837698;
        public static final int chat_icons_ltblue_type = 2130837699;
        /**
         * chat_mic_icon stands alone at 2130837708, well after chat_icons_ltblue_type at
         * 2130837699.
         */
        public static final int chat_mic_icon = 2130837708;
        /**
         * The default_female_*, default_male_* and default_unknown_* sets each have bg320, tn,
         * tn32 and tn65 variants, but the spacing differs between sets. Female tn to tn32 goes
         * from 2130837770 to 2130837772, while unknown tn to tn32 goes from 2130837784 to
         * 2130837785. One variant cannot be worked out from another by adding an offset.
         */
        public static final int default_female_bg320 = 2130837769;
        public static final int default_female_tn = 2130837770;
        public static final int default_female_tn32 = 2130837772;
        public static final int default_female_tn65 = 2130837773;
        public static final int default_male_bg320 = 2130837775;
        public static final int default_male_tn = 2130837776;
        public static final int default_male_tn32 = 2130837778;
        public static final int default_male_tn65 = 2130837779;
        public static final int default_unknown_bg320 = 2130837783;
        public static final int default_unknown_tn = 2130837784;
        public static final int default_unknown_tn32 = 2130837785;
        public static final int default_unknown_tn65 = 2130837786;
        /**
         * Opens the first e-block, e001 to e05a, 90 fields whose values rise by one per field:
         * e001 is 2130837790, e009 is 2130837798 and e00a is 2130837799. getResourceId builds
         * these names with %03x, which prints lowercase digits. A field renamed to e00A would no
         * longer be found, and U+E00A would then map to 0.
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
        public static final int e00a = 2130837799;
        public static final int e00b = 2130837800;
        public static final int e00c = 2130837801;
        public static final int e00d = 2130837802;
        public static final int e00e = 2130837803;
        public static final int e00f = 2130837804;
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
         * Last field of the first block. No field exists for U+E05B to U+E100, so for those code
         * points getResourceId passes its range check, fails in getField and returns 0.
         */
        public static final int e05a = 2130837879;
        /**
         * Second block, e101 to e15a, 90 fields. e101 is 2130837880, just one above e05a's
         * 2130837879, although the code points leap from U+E05A to U+E101. A value therefore
         * cannot be computed from a code point by a fixed offset, and the lookup has to go by
         * name.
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
        /**
         * Ends the second block; U+E15B to U+E200 have no field and yield 0.
         */
        public static final int e15a = 2130837969;
        /**
         * Third block, e201 to e253, 83 fields from 2130837970, continuing straight on from e15a's
         * 2130837969.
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
        /**
         * Ends the third block at 2130838052; U+E254 to U+E300 have no field and yield 0.
         */
        public static final int e253 = 2130838052;
        /**
         * Fourth block, e301 to e34d, 77 fields starting at 2130838053.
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
        /**
         * Ends the fourth block at 2130838129; U+E34E to U+E400 have no field and yield 0.
         */
        public static final int e34d = 2130838129;
        /**
         * Fifth block, e401 to e44c, 76 fields starting at 2130838130.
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
        /**
         * Ends the fifth block at 2130838205; U+E44D to U+E500 have no field and yield 0.
         */
        public static final int e44c = 2130838205;
        /**
         * Sixth and last block, e501 to e537, 55 fields from 2130838206 to 2130838260.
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
         * e537 matches the upper bound checked in getResourceId. A new e538 field would stay
         * unreachable unless that bound grows with it, and lowering the bound would cut off
         * existing fields.
         */
        public static final int e537 = 2130838260;
        /**
         * emoji_icon_grey and emoji_icon_teal, at 2130838262 and 2130838263, do not fit the e-name
         * pattern, so getResourceId never returns them.
         */
        public static final int emoji_icon_grey = 2130838262;
        public static final int emoji_icon_teal = 2130838263;
        /**
         * The generic_button_* drawables are spread from 2130838290 to 2130838319 with gaps; their
         * numbers do not follow a pattern that would let one be derived from another.
         */
        public static final int generic_button_down_overlay = 2130838290;
        public static final int generic_button_green_rest_nogradient = 2130838295;
        public static final int generic_button_short_down_overlay = 2130838306;
        public static final int generic_button_short_green = 2130838307;
        public static final int generic_button_short_green_rest = 2130838309;
        public static final int generic_button_short_grey_rest = 2130838311;
        public static final int generic_button_short_skoutblue = 2130838318;
        public static final int generic_button_short_skoutblue_rest = 2130838319;
        /**
         * The two generic_points_icon_* sizes are separate fields at 2130838352 and 2130838353.
         */
        public static final int generic_points_icon_12x12dp_grey = 2130838352;
        public static final int generic_points_icon_16x16dp_white = 2130838353;
        public static final int generic_transparent_background = 2130838371;
        /**
         * Blank final set to 2130838372, one above generic_transparent_background at 2130838371
         * and two below gift_store_item_for_chat_media_bar_price_tag_background at 2130838374.
         */
        public static final int generic_transparent_item_background;
        public static final int gift_store_item_for_chat_media_bar_price_tag_background = 2130838374;
        public static final int gift_store_item_price_tag_background = 2130838375;
        public static final int gradientcircle = 2130838376;
        /**
         * library_album_checkmark and light_grey_circle_fill are adjacent values, 2130838426 and
         * 2130838427.
         */
        public static final int library_album_checkmark = 2130838426;
        public static final int light_grey_circle_fill = 2130838427;
        /**
         * matchalert_smiley_01 to _08 hold consecutive values 2130838435 to 2130838442.
         * getResourceId never reaches them, since it only forms names of e plus three hex digits.
         */
        public static final int matchalert_smiley_01 = 2130838435;
        public static final int matchalert_smiley_02 = 2130838436;
        public static final int matchalert_smiley_03 = 2130838437;
        public static final int matchalert_smiley_04 = 2130838438;
        public static final int matchalert_smiley_05 = 2130838439;
        public static final int matchalert_smiley_06 = 2130838440;
        public static final int matchalert_smiley_07 = 2130838441;
        public static final int matchalert_smiley_08 = 2130838442;
        public static final int overflow = 2130838548;
        public static final int overflow_skoutblue = 2130838549;
        public static final int overflow_skoutteal = 2130838550;
        public static final int pictures_grid = 2130838597;
        /**
         * Blank final that receives 2130838703 from the static block, between pictures_grid at
         * 2130838597 and send_icon_color at 2130838746.
         */
        public static final int red_circle_fill;
        /**
         * send_icon_color and send_icon_color_grey are a pair one number apart, 2130838746 and
         * 2130838747, in the same way as the chat_icons_color_* pairs.
         */
        public static final int send_icon_color = 2130838746;
        public static final int send_icon_color_grey = 2130838747;
        /**
         * These four values (2130838840 to 2130838843) are higher than the smile_* values declared
         * after them (2130838771 to 2130838794). Declaration order is by name, not by value.
         * Colors also has fields named belranix_pastel_blue, belranix_pastel_green, belranix_pastel_pink
         * and belranix_pastel_yellow, but with different numbers.
         */
        public static final int belranix_pastel_blue = 2130838840;
        public static final int belranix_pastel_green = 2130838841;
        public static final int belranix_pastel_pink = 2130838842;
        public static final int belranix_pastel_yellow = 2130838843;
        /**
         * smile_angry to smile_wink_with_tongue are 24 fields in name order with consecutive
         * values 2130838771 to 2130838794. These values are lower than the belranix_pastel_*
         * numbers declared just above them.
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
        public static final int smile_wink_with_tongue = 2130838794;
        /**
         * Declared last, yet the 2130838836 it gets in the static block is lower than the
         * belranix_pastel_* values, which start at 2130838840, declared above it.
         */
        public static final int white_circle_fill;

        static {
            // Sets the five blank finals. Drawables is initialized no later than the first call to
            // getResourceId, because invoking a static method initializes its class. These values
            // play no part in that lookup, which reads only e-fields.
            backspace = 2130837603;
            buzz_spinner_background_selector = 2130837639;
            generic_transparent_item_background = 2130838372;
            red_circle_fill = 2130838703;
            white_circle_fill = 2130838836;
        }

        /**
         * Drawable of a private-use emoji code point, named after it (U+E001 is e001); 0 when there
         * is none.
         */
        public static int getResourceId(int codePoint) {
            // 0xE001 is 57345 and 0xE537 is 58679. Anything outside that range, including
            // negatives and ordinary characters such as 'A' (65), returns 0 before any reflection.
            // Passing the check does not guarantee a field: code points in the gaps between
            // blocks, such as U+E05B, still reach the lookup and come back as 0 from the catch.
            if (codePoint < 0xe001 || codePoint > 0xe537) {
                // Every value in R2 is positive and above two billion, so 0 cannot be mistaken for
                // a real entry and callers can test against it.
                return 0;
            }
            // The try covers both the reflective lookup and the read. Any exception there, whether
            // NoSuchFieldException for a gap code point or any other, collapses to the same 0
            // result.
            try {
                // Subtracts 0xE000 and formats the rest as at least three lowercase hex digits
                // after an e. U+E00A leaves 10, printed 00a, so the field is e00a and the result
                // is 2130837799; U+E537 gives e537 and 2130838260. The range check keeps the
                // difference between 1 and 0x537, so the name never grows past three digits.
                // getField sees public fields only, which all e-fields are, and getInt(null) works
                // because they are static. Each call repeats the format and the lookup; nothing is
                // cached.
                return Drawables.class.getField(String.format("e%03x", codePoint - 0xe000)).getInt(null);
            } catch (Exception e) {
                // A caller sees 0 both for a gap code point and for any other reflective failure,
                // with no way to tell the two apart.
                return 0;
            }
        }
    }

    /**
     * Declared in name order, not value order. Runs of consecutive ids join names that sit far
     * apart in the file, so checking a value for clashes means scanning by number. Sixty fields
     * are blank finals, matching the sixty assignments in the static block.
     */
    public static final class Ids {
        /**
         * At 2131691097 this is the highest id here, well above the next largest,
         * quick_gallery_item_send_button at 2131690855.
         */
        public static final int action_settings = 2131691097;
        public static final int buzzRoot = 2131689837;
        public static final int chat_camera_buttons_layout = 2131690025;
        public static final int chat_emot_icons;
        /**
         * The chat_media_audio_* ids are blank finals between 2131689977 and 2131689984, but value
         * order differs from name order. view is 2131689977, splash 2131689978, volume_shadow
         * 2131689979, mic_btn 2131689980 and timer_text 2131689981.
         */
        public static final int chat_media_audio_cancel_tooltip;
        public static final int chat_media_audio_description;
        public static final int chat_media_audio_mic_btn;
        public static final int chat_media_audio_splash;
        public static final int chat_media_audio_timer_text;
        public static final int chat_media_audio_view;
        public static final int chat_media_audio_volume_shadow;
        /**
         * Together with the blank chat_media_buttons_holder and chat_media_edittext_holder and the
         * declared chat_media_submenu_holder, this forms a run from 2131689484 to 2131689487, the
         * lowest ids in the class.
         */
        public static final int chat_media_bottom_separator = 2131689484;
        public static final int chat_media_buttons_holder;
        public static final int chat_media_camera_btn;
        public static final int chat_media_edittext;
        public static final int chat_media_edittext_holder;
        public static final int chat_media_emoji_delete_btn;
        public static final int chat_media_gallery_btn;
        public static final int chat_media_gift_btn;
        /**
         * At 2131689985 this continues the chat_media_audio_* run, followed by
         * chat_media_top_separator at 2131689986 and right_border at 2131689987.
         */
        public static final int chat_media_main_holder = 2131689985;
        public static final int chat_media_mic_btn;
        public static final int chat_media_record_text;
        /**
         * chat_media_send_btn, smileys_btn, edittext, text_btn, camera_btn, gallery_btn, gift_btn
         * and mic_btn take 2131689988 to 2131689995 in that order, and quick_camera_fake_holder
         * takes 2131689996. The run that starts at 2131689977 thus holds twenty ids scattered
         * across the class.
         */
        public static final int chat_media_send_btn;
        public static final int chat_media_smileys_btn;
        public static final int chat_media_submenu_holder = 2131689487;
        public static final int chat_media_text_btn;
        public static final int chat_media_top_separator = 2131689986;
        public static final int chat_menu_camera_layout;
        public static final int chat_menu_gift_layout;
        public static final int chat_menu_previous_layout;
        /**
         * Starts a run from 2131690023 to 2131690030 that also holds chat_smileys_menu,
         * chat_camera_buttons_layout, the three chat_menu_* layouts, smileys_vertical_separator
         * and chat_emot_icons. Only chat_smileys_menu, chat_camera_buttons_layout and
         * smileys_vertical_separator are set at declaration.
         */
        public static final int chat_smileys_dialog_layout;
        public static final int chat_smileys_menu = 2131690024;
        /**
         * emoji_keyboard_main_holder, emoji_keyboard_view_pager, emoji_keyboard_tab_holder and
         * chat_media_emoji_delete_btn take 2131690200 to 2131690203 in that order, all from the
         * static block.
         */
        public static final int emoji_keyboard_main_holder;
        public static final int emoji_keyboard_tab_holder;
        public static final int emoji_keyboard_view_pager;
        /**
         * The full_screen_gallery_* ids span 2131690244 to 2131690252. Only
         * full_screen_gallery_wrapper and full_screen_gallery_chooser_filler are set at
         * declaration; the others come from the static block.
         */
        public static final int full_screen_gallery_bucket;
        public static final int full_screen_gallery_chooser;
        public static final int full_screen_gallery_chooser_filler = 2131690252;
        public static final int full_screen_gallery_list_view;
        public static final int full_screen_gallery_spinner_hint_image;
        public static final int full_screen_gallery_spinner_text;
        public static final int full_screen_gallery_test_selector;
        public static final int full_screen_gallery_wrapper = 2131690245;
        /**
         * gift_point_icon, at 2131690268, sits inside the gift_store_item_* run, between
         * gift_store_item_price_wrapper at 2131690267 and gift_store_item_price at 2131690269.
         */
        public static final int gift_point_icon = 2131690268;
        public static final int gift_store_item_image;
        public static final int gift_store_item_overlay = 2131690270;
        public static final int gift_store_item_price;
        public static final int gift_store_item_price_wrapper;
        public static final int gift_store_item_progress;
        /**
         * Opens a run from 2131690261 to 2131690273 that ends with gifts_loading. Most members are
         * blank finals; gift_point_icon, gift_store_item_overlay, gift_store_page_progress and
         * gifts_loading are declared values.
         */
        public static final int gift_store_main_holder;
        public static final int gift_store_page_progress = 2131690271;
        public static final int gift_store_progress;
        public static final int gift_store_tab_holder;
        public static final int gift_store_view_pager;
        public static final int gifts_listview;
        public static final int gifts_loading = 2131690273;
        /**
         * loading_circle_1 to _5 hold 2131690356 to 2131690360. loading_circles is declared after
         * them by name, yet at 2131690355 it has the lowest value of the group, and
         * loading_image_profile_picture follows at 2131690361.
         */
        public static final int loading_circle_1 = 2131690356;
        public static final int loading_circle_2 = 2131690357;
        public static final int loading_circle_3 = 2131690358;
        public static final int loading_circle_4 = 2131690359;
        public static final int loading_circle_5 = 2131690360;
        public static final int loading_circles = 2131690355;
        public static final int loading_image_profile_picture = 2131690361;
        /**
         * The quick_camera_* and quick_gallery_* ids form one run from quick_camera_holder at
         * 2131690836 to quick_gallery_item_send_button at 2131690855. quick_camera_fake_holder is
         * the exception: it sits at 2131689996, beside the chat_media_* ids.
         */
        public static final int quick_camera_buttons_background;
        public static final int quick_camera_buttons_holder;
        public static final int quick_camera_fake_holder;
        public static final int quick_camera_flip_button;
        public static final int quick_camera_fullscreen_button;
        public static final int quick_camera_holder = 2131690836;
        public static final int quick_camera_maximize_button;
        public static final int quick_camera_minimize_button;
        public static final int quick_camera_send_button;
        /**
         * quick_gallery_empty_center, at 2131690849, falls between the blank
         * quick_gallery_empty_screen_holder at 2131690848 and quick_gallery_empty_text at
         * 2131690850.
         */
        public static final int quick_gallery_empty_center = 2131690849;
        public static final int quick_gallery_empty_open_camera_text;
        public static final int quick_gallery_empty_screen_holder;
        public static final int quick_gallery_empty_text = 2131690850;
        public static final int quick_gallery_fullscreen_button;
        public static final int quick_gallery_holder;
        public static final int quick_gallery_item_image_view;
        public static final int quick_gallery_item_send_button;
        public static final int quick_gallery_item_send_holder;
        public static final int quick_gallery_list_view;
        public static final int quick_gallery_loading;
        public static final int quick_gallery_start_sending_photos_text = 2131690851;
        public static final int right_border = 2131689987;
        public static final int smileys_vertical_separator = 2131690029;
        /**
         * Although declared last, its 2131690247 from the static block lies between
         * full_screen_gallery_list_view at 2131690246 and full_screen_gallery_bucket at
         * 2131690248.
         */
        public static final int touch_interception_view;

        static {
            // Sixty assignments, in the same order as the blank declarations above. Because a
            // blank final must be assigned exactly once, removing a field or its assignment alone
            // breaks the build. None of these statements reads another field, so their order is
            // free.
            chat_emot_icons = 2131690030;
            chat_media_audio_cancel_tooltip = 2131689984;
            chat_media_audio_description = 2131689983;
            chat_media_audio_mic_btn = 2131689980;
            chat_media_audio_splash = 2131689978;
            chat_media_audio_timer_text = 2131689981;
            chat_media_audio_view = 2131689977;
            chat_media_audio_volume_shadow = 2131689979;
            chat_media_buttons_holder = 2131689485;
            chat_media_camera_btn = 2131689992;
            chat_media_edittext = 2131689990;
            chat_media_edittext_holder = 2131689486;
            chat_media_emoji_delete_btn = 2131690203;
            chat_media_gallery_btn = 2131689993;
            chat_media_gift_btn = 2131689994;
            chat_media_mic_btn = 2131689995;
            chat_media_record_text = 2131689982;
            chat_media_send_btn = 2131689988;
            chat_media_smileys_btn = 2131689989;
            chat_media_text_btn = 2131689991;
            chat_menu_camera_layout = 2131690026;
            chat_menu_gift_layout = 2131690028;
            chat_menu_previous_layout = 2131690027;
            chat_smileys_dialog_layout = 2131690023;
            emoji_keyboard_main_holder = 2131690200;
            emoji_keyboard_tab_holder = 2131690202;
            emoji_keyboard_view_pager = 2131690201;
            full_screen_gallery_bucket = 2131690248;
            full_screen_gallery_chooser = 2131690249;
            full_screen_gallery_list_view = 2131690246;
            full_screen_gallery_spinner_hint_image = 2131690251;
            full_screen_gallery_spinner_text = 2131690250;
            full_screen_gallery_test_selector = 2131690244;
            gift_store_item_image = 2131690265;
            gift_store_item_price = 2131690269;
            gift_store_item_price_wrapper = 2131690267;
            gift_store_item_progress = 2131690266;
            gift_store_main_holder = 2131690261;
            gift_store_progress = 2131690262;
            gift_store_tab_holder = 2131690264;
            gift_store_view_pager = 2131690263;
            gifts_listview = 2131690272;
            quick_camera_buttons_background = 2131690843;
            quick_camera_buttons_holder = 2131690837;
            quick_camera_fake_holder = 2131689996;
            quick_camera_flip_button = 2131690842;
            quick_camera_fullscreen_button = 2131690838;
            quick_camera_maximize_button = 2131690839;
            quick_camera_minimize_button = 2131690840;
            quick_camera_send_button = 2131690841;
            quick_gallery_empty_open_camera_text = 2131690852;
            quick_gallery_empty_screen_holder = 2131690848;
            quick_gallery_fullscreen_button = 2131690846;
            quick_gallery_holder = 2131690844;
            quick_gallery_item_image_view = 2131690853;
            quick_gallery_item_send_button = 2131690855;
            quick_gallery_item_send_holder = 2131690854;
            quick_gallery_list_view = 2131690845;
            quick_gallery_loading = 2131690847;
            touch_interception_view = 2131690247;
        }
    }

    /**
     * Values rise with declaration order, from chat_media_audio_rec at 2130903121 to
     * quick_gallery_item at 2130903334, and the nine blank finals sit in their numeric places.
     */
    public static final class Layouts {
        public static final int chat_media_audio_rec = 2130903121;
        public static final int chat_media_main_bar = 2130903122;
        /**
         * Blank final holding 2130903129, directly below chat_smileys_menu_include at 2130903130.
         */
        public static final int chat_smileys_dialog;
        public static final int chat_smileys_menu_include = 2130903130;
        /**
         * Blank final holding 2130903155, between chat_smileys_menu_include at 2130903130 and the
         * blank emoji_keyboard at 2130903166.
         */
        public static final int dropdown_list_item;
        public static final int emoji_keyboard;
        public static final int full_screen_gallery;
        public static final int full_screen_gallery_button;
        /**
         * gift_store, gift_store_item, gift_store_item_for_media_bar and gift_store_page take
         * 2130903186 to 2130903189; the last two are blank finals. Strings.gift_store has the same
         * simple name but holds 2131165668.
         */
        public static final int gift_store = 2130903186;
        public static final int gift_store_item = 2130903187;
        public static final int gift_store_item_for_media_bar;
        public static final int gift_store_page;
        /**
         * Ids.loading_circles has the same simple name with a different number, 2131690355.
         */
        public static final int loading_circles = 2130903209;
        /**
         * quick_camera, quick_gallery and quick_gallery_item hold 2130903332 to 2130903334, after
         * a jump from loading_circles at 2130903209.
         */
        public static final int quick_camera;
        public static final int quick_gallery = 2130903333;
        public static final int quick_gallery_item;

        static {
            // Sets the nine blank finals of Layouts. Each value fits the ascending order of the
            // declarations; for instance, dropdown_list_item gets 2130903155, between
            // chat_smileys_menu_include and emoji_keyboard.
            chat_smileys_dialog = 2130903129;
            dropdown_list_item = 2130903155;
            emoji_keyboard = 2130903166;
            full_screen_gallery = 2130903178;
            full_screen_gallery_button = 2130903179;
            gift_store_item_for_media_bar = 2130903188;
            gift_store_page = 2130903189;
            quick_camera = 2130903332;
            quick_gallery_item = 2130903334;
        }
    }

    /**
     * Names sort by character code, so Login_here and NoGifts, which start with capitals, come
     * before _1st, which comes before the lowercase names. Values mostly rise with that order from
     * 2131165249, with exceptions. accept and decline sit lower, and a few entries, among them
     * action_settings, app_name, hello_world and write_something_about_yourself, hold values from
     * 2131166681 up. The main run stops at zoom_world's 2131166636.
     */
    public static final class Strings {
        public static final int Login_here = 2131165249;
        public static final int NoGifts = 2131165250;
        /**
         * A Java identifier cannot begin with a digit; the leading underscore is what makes _1st,
         * _2nd and _3rd legal names. They hold 2131165251 to 2131165253.
         */
        public static final int _1st = 2131165251;
        public static final int _2nd = 2131165252;
        public static final int _3rd = 2131165253;
        public static final int a_gift_from = 2131165254;
        public static final int about = 2131165255;
        public static final int aboutMe = 2131165256;
        public static final int about_s = 2131165257;
        /**
         * accept, at 2131165203, and decline, at 2131165244, are the two lowest values in Strings,
         * both below the first field, Login_here.
         */
        public static final int accept = 2131165203;
        public static final int account = 2131165258;
        public static final int account_created = 2131165259;
        /**
         * First of the fields above the main run: action_settings is 2131166681, app_name
         * 2131166682 and bottom_nav_live 2131166683. The group goes on up to
         * write_something_about_yourself at 2131166696.
         */
        public static final int action_settings = 2131166681;
        public static final int add = 2131165260;
        public static final int add_a_new_picture = 2131165261;
        public static final int add_a_picture_to_post = 2131165262;
        public static final int add_friend = 2131165263;
        public static final int add_friends = 2131165264;
        public static final int add_friends_earn_points = 2131165265;
        public static final int add_profile_picture = 2131165266;
        public static final int add_profile_picture_2 = 2131165267;
        public static final int add_to_hotlist = 2131165268;
        public static final int advertisement = 2131165269;
        public static final int age = 2131165270;
        public static final int age_limit = 2131165271;
        public static final int agesBetween = 2131165272;
        public static final int all = 2131165273;
        public static final int all_contacts = 2131165274;
        public static final int almost_there = 2131165275;
        public static final int and_more = 2131165276;
        public static final int another_bid_for_do_you_want_to_replace = 2131165277;
        public static final int app_name = 2131166682;
        public static final int are_you_popular = 2131165278;
        public static final int askMe = 2131165279;
        public static final int back = 2131165280;
        public static final int backTo = 2131165281;
        public static final int backstage = 2131165282;
        public static final int backstage_earn = 2131165283;
        public static final int backstage_empty = 2131165284;
        public static final int backstage_not_enough_points_msg = 2131165285;
        public static final int backstage_photos = 2131165286;
        public static final int backstage_picture_posted = 2131165287;
        public static final int backstage_picture_posted_failed = 2131165288;
        public static final int backstage_picture_posted_will_be_reviewed_and_visible = 2131165289;
        public static final int backstage_pictures_count = 2131165290;
        public static final int backstage_please_rate = 2131165291;
        public static final int backstage_profile_pictures = 2131165292;
        public static final int backstage_rate_her_backstage = 2131165293;
        public static final int backstage_rate_his_backstage = 2131165294;
        public static final int backstage_rating = 2131165295;
        public static final int backstage_rating_single = 2131165296;
        public static final int backstage_set_unlock_price = 2131165297;
        public static final int backstage_unlock = 2131165298;
        public static final int backstage_unlock_failed = 2131165299;
        public static final int backstage_unlock_users = 2131165300;
        public static final int backstage_unlock_users_unlimited = 2131165301;
        public static final int backstage_unlocked = 2131165302;
        public static final int backstage_unlocking = 2131165303;
        public static final int backstage_your_price = 2131165304;
        public static final int beat_your_competition = 2131165305;
        /**
         * bid_are_you_sure_you_want_to_place to bid_you_placed hold 2131165306 to 2131165313, one
         * per field in name order.
         */
        public static final int bid_are_you_sure_you_want_to_place = 2131165306;
        public static final int bid_confirm_bid = 2131165307;
        public static final int bid_current_first_bid_is_bottom_is = 2131165308;
        public static final int bid_current_points = 2131165309;
        public static final int bid_current_points_not_enough = 2131165310;
        public static final int bid_placing_failed = 2131165311;
        public static final int bid_you_need_points_you_currently_have = 2131165312;
        public static final int bid_you_placed = 2131165313;
        public static final int birthday = 2131165314;
        public static final int block = 2131165315;
        public static final int block_user = 2131165316;
        public static final int blocked_users = 2131165317;
        public static final int body_type = 2131165318;
        public static final int bombDropBtn = 2131165319;
        public static final int bombStartBtn = 2131165320;
        public static final int bombTargetBtn = 2131165321;
        public static final int bonus_checked_me_out = 2131165322;
        public static final int bonus_offer = 2131165323;
        public static final int bonus_thinks_hot = 2131165324;
        public static final int both = 2131165325;
        public static final int both_men_and_women = 2131165326;
        /**
         * bottom_nav_buzz to bottom_nav_shake run from 2131165327 to 2131165332, but
         * bottom_nav_live is 2131166683, so code stepping through consecutive values would miss
         * it.
         */
        public static final int bottom_nav_buzz = 2131165327;
        public static final int bottom_nav_chat = 2131165328;
        public static final int bottom_nav_interested = 2131165329;
        public static final int bottom_nav_live = 2131166683;
        public static final int bottom_nav_me = 2131165330;
        public static final int bottom_nav_meet = 2131165331;
        public static final int bottom_nav_shake = 2131165332;
        public static final int boyahoy = 2131165333;
        public static final int btn_get_app_text = 2131165334;
        public static final int btn_no_thanks_text = 2131165335;
        public static final int bullet_separator = 2131165336;
        /**
         * buyPoints, at 2131165338, and buy_points, at 2131165340, are separate fields with
         * separate numbers. The two spellings are not interchangeable.
         */
        public static final int buyGifts = 2131165337;
        public static final int buyPoints = 2131165338;
        public static final int buyPointsText = 2131165339;
        public static final int buy_points = 2131165340;
        public static final int buy_points_not_enough_for_backstage = 2131165341;
        public static final int buy_points_not_enough_for_feature = 2131165342;
        public static final int buy_points_not_enough_for_gift = 2131165343;
        public static final int buy_points_points_for_price = 2131165344;
        public static final int buzz_cannot_find_matching_news = 2131165345;
        public static final int buzz_comment = 2131165346;
        public static final int buzz_comments = 2131165347;
        public static final int buzz_detailed_view_title = 2131165348;
        public static final int buzz_favorites = 2131165349;
        public static final int buzz_flirt_buzz_cannot_find_matching_news = 2131165350;
        public static final int buzz_friends = 2131165351;
        public static final int buzz_like = 2131165352;
        public static final int buzz_likes = 2131165353;
        public static final int buzz_likes_page_title = 2131165354;
        public static final int buzz_local = 2131165355;
        public static final int buzz_message_posted = 2131165356;
        public static final int buzz_message_posted_will_be_visible_shortly = 2131165357;
        public static final int buzz_picture_posted = 2131165358;
        public static final int buzz_picture_posted_failed = 2131165359;
        public static final int buzz_picture_posted_will_be_reviewed_and_visible = 2131165360;
        public static final int buzz_recently_deleted = 2131165361;
        public static final int buzz_response = 2131165362;
        public static final int buzz_responses = 2131165363;
        public static final int buzz_share_my_buzz = 2131165364;
        public static final int buzz_share_what_is_happening = 2131165365;
        public static final int buzz_sharing_off = 2131165366;
        public static final int buzz_sharing_on = 2131165367;
        public static final int buzz_show_all_comments = 2131165368;
        public static final int buzz_view = 2131165369;
        public static final int buzz_views = 2131165370;
        public static final int buzz_what_are_you_up_to = 2131165371;
        public static final int buzz_what_do_you_think = 2131165372;
        public static final int by_signing_in_links = 2131165373;
        public static final int camera_options = 2131165374;
        public static final int cancel = 2131165375;
        public static final int cant_do_that_offline = 2131165376;
        public static final int captcha_web_view_title = 2131165377;
        public static final int cardNumber = 2131165378;
        public static final int card_type = 2131165379;
        public static final int card_type_edning_in = 2131165380;
        /**
         * ccPayment, at 2131165381, and cc_payment, at 2131165387, are separate fields despite the
         * similar names.
         */
        public static final int ccPayment = 2131165381;
        public static final int cc_ccv_empty = 2131165382;
        public static final int cc_ccv_not_valid = 2131165383;
        public static final int cc_expired = 2131165384;
        public static final int cc_number_empty = 2131165385;
        public static final int cc_number_not_valid = 2131165386;
        public static final int cc_payment = 2131165387;
        public static final int cc_payment_failed = 2131165388;
        public static final int ccv = 2131165389;
        public static final int ccv_instructions_1 = 2131165390;
        public static final int ccv_instructions_2 = 2131165391;
        public static final int centimeters = 2131165392;
        public static final int changeEmail = 2131165393;
        public static final int changePass = 2131165394;
        public static final int changePic = 2131165395;
        public static final int change_age_once = 2131165396;
        public static final int change_pass_change_password = 2131165397;
        public static final int change_pass_changing_password = 2131165398;
        public static final int change_pass_invalid_password = 2131165399;
        public static final int change_pass_password_is_empty = 2131165400;
        public static final int change_pass_password_password_change_failed = 2131165401;
        public static final int change_pass_password_successfully_changed = 2131165402;
        public static final int change_profile_picture = 2131165403;
        public static final int chat = 2131165404;
        public static final int chat_add_to_fav__prompt = 2131165405;
        public static final int chat_error_sending_audio = 2131165406;
        public static final int chat_error_sending_message = 2131165407;
        public static final int chat_error_sending_photo = 2131165408;
        public static final int chat_locked_please_pay_to_chat = 2131165409;
        public static final int chat_media_hint_text = 2131165410;
        public static final int chat_menu_camera = 2131165411;
        public static final int chat_menu_gallery = 2131165412;
        public static final int chat_menu_previous_photo = 2131165413;
        public static final int chat_menu_send_gift = 2131165414;
        public static final int chat_notification_title = 2131165415;
        public static final int chat_now = 2131165416;
        public static final int chat_open_picture = 2131165417;
        public static final int chat_request_accepted = 2131165418;
        public static final int chat_requests_tooltip = 2131165419;
        public static final int chat_sending_percent = 2131165420;
        public static final int chat_show_older_messages = 2131165421;
        public static final int chat_view_buzz = 2131165422;
        public static final int chat_you_have_blocked_this_user = 2131165423;
        public static final int chats = 2131165424;
        public static final int chats_add_instafriends = 2131165425;
        public static final int chats_dialog_confirm_delete_all = 2131165426;
        public static final int chats_dialog_confirm_mark_all_read = 2131165427;
        public static final int chats_dialog_failed_message = 2131165428;
        public static final int chats_dialog_failed_title = 2131165429;
        public static final int chatting = 2131165430;
        public static final int checkOutText = 2131165431;
        public static final int check_out_this_person_checked_you_out = 2131165432;
        public static final int check_out_this_person_checked_you_out_and_so_did_others = 2131165433;
        public static final int check_tomorrow = 2131165434;
        public static final int checked_you_out = 2131165435;
        public static final int choosePic = 2131165436;
        public static final int choosePreviousPic = 2131165437;
        public static final int choose_any_dest_meet_locals_explore_places = 2131165438;
        public static final int choose_from_library = 2131165439;
        public static final int choose_from_our_popular_destinations = 2131165440;
        public static final int choose_height = 2131165441;
        public static final int choose_your_message = 2131165442;
        public static final int close = 2131165443;
        public static final int close_drawer = 2131165444;
        public static final int comment = 2131165445;
        public static final int commentHint = 2131165446;
        public static final int comment_are_you_sure_delete = 2131165447;
        public static final int comment_empty_comment = 2131165448;
        public static final int commented = 2131165449;
        public static final int comments = 2131165450;
        /**
         * common_and through common_yes_excl are 42 fields with consecutive values 2131165451 to
         * 2131165492, in name order.
         */
        public static final int common_and = 2131165451;
        public static final int common_anyone = 2131165452;
        public static final int common_are_you_sure = 2131165453;
        public static final int common_centimeters_short = 2131165454;
        public static final int common_close = 2131165455;
        public static final int common_confirm = 2131165456;
        public static final int common_congratulations = 2131165457;
        public static final int common_days = 2131165458;
        public static final int common_fail_to_save = 2131165459;
        public static final int common_failed_excl = 2131165460;
        public static final int common_female = 2131165461;
        public static final int common_female_c = 2131165462;
        public static final int common_give_up = 2131165463;
        public static final int common_go_back = 2131165464;
        public static final int common_here = 2131165465;
        public static final int common_kilometers_short = 2131165466;
        public static final int common_male = 2131165467;
        public static final int common_male_c = 2131165468;
        public static final int common_maybe = 2131165469;
        public static final int common_me = 2131165470;
        public static final int common_men = 2131165471;
        public static final int common_miles = 2131165472;
        public static final int common_miles_short = 2131165473;
        public static final int common_name_empty = 2131165474;
        public static final int common_no = 2131165475;
        public static final int common_not_enough_points = 2131165476;
        public static final int common_online = 2131165477;
        public static final int common_online_excl = 2131165478;
        public static final int common_online_lowercase = 2131165479;
        public static final int common_online_lowercase_excl = 2131165480;
        public static final int common_or = 2131165481;
        public static final int common_retry = 2131165482;
        public static final int common_saved = 2131165483;
        public static final int common_success_excl = 2131165484;
        public static final int common_they = 2131165485;
        public static final int common_unknown = 2131165486;
        public static final int common_unknown_c = 2131165487;
        public static final int common_who = 2131165488;
        public static final int common_women = 2131165489;
        public static final int common_x_points = 2131165490;
        public static final int common_yes = 2131165491;
        public static final int common_yes_excl = 2131165492;
        public static final int complete_offers = 2131165493;
        public static final int complete_offers_and_download_apps_to_earn = 2131165494;
        public static final int confirmPassword = 2131165495;
        public static final int confirmText1 = 2131165496;
        public static final int confirmText2 = 2131165497;
        public static final int confirm_upload = 2131165498;
        public static final int connect = 2131165499;
        public static final int connect_using_facebook = 2131165500;
        public static final int connect_with_facebook = 2131165501;
        public static final int connect_with_facebook_invite = 2131165502;
        public static final int connected = 2131165503;
        public static final int connection_problems_please_restart = 2131165504;
        public static final int connections = 2131165505;
        public static final int connections_empty_favorites_list_prompt_text = 2131165506;
        public static final int contacts = 2131165507;
        public static final int continue_str = 2131165508;
        public static final int cool = 2131165509;
        public static final int could_not_save_image_try_again = 2131165510;
        public static final int could_not_save_picture = 2131165511;
        public static final int could_not_share_duplicate = 2131165512;
        public static final int could_not_share_on_ = 2131165513;
        public static final int could_not_update_profile = 2131165514;
        public static final int crop_image_ok = 2131165515;
        public static final int crop_image_title = 2131165516;
        public static final int current_password = 2131165517;
        public static final int current_password_empty = 2131165518;
        public static final int current_password_wrong = 2131165519;
        public static final int currentlyHave = 2131165520;
        public static final int currentlyHaveButYouNeedToUnlock = 2131165521;
        public static final int daily_reward = 2131165522;
        public static final int daily_reward_notification_title = 2131165523;
        public static final int daily_takeover_description = 2131165524;
        public static final int daily_takeover_download_and_install = 2131165525;
        public static final int daily_takeover_points = 2131165526;
        public static final int dating = 2131165527;
        /**
         * day_ago and days_ago, at 2131165528 and 2131165530, are separate entries, as are their
         * _short forms. Nothing here chooses between singular and plural. The same pairing appears
         * for hour, month and week.
         */
        public static final int day_ago = 2131165528;
        public static final int day_short = 2131165529;
        public static final int days_ago = 2131165530;
        public static final int days_ago_short = 2131165531;
        public static final int days_short = 2131165532;
        public static final int deactivate = 2131165533;
        public static final int deactivate_confirm = 2131165534;
        public static final int deactivate_feedback_call = 2131165535;
        public static final int deactivate_feedback_sub = 2131165536;
        public static final int deactivation_paragraph_2 = 2131165537;
        public static final int decline = 2131165244;
        public static final int defaultPic = 2131165538;
        public static final int delete = 2131165539;
        public static final int deletePic = 2131165540;
        public static final int delete_post = 2131165541;
        public static final int delete_post_confirmation = 2131165542;
        public static final int deleting_pictures = 2131165543;
        public static final int dialog_pick_camera = 2131165544;
        public static final int dialog_pick_gallery = 2131165545;
        public static final int discover_a_city = 2131165546;
        public static final int distanceIn = 2131165547;
        public static final int distanceInTitle = 2131165548;
        public static final int distance_away = 2131165549;
        public static final int do_you_love_app = 2131165550;
        public static final int do_you_wish_to_upload_this_picture = 2131165551;
        public static final int done = 2131165552;
        public static final int dont_miss_a_connection = 2131165553;
        public static final int download = 2131165554;
        public static final int download_now = 2131165555;
        public static final int download_photos = 2131165556;
        public static final int drag_to_delete = 2131165557;
        public static final int earnPointsText = 2131165558;
        public static final int earnPointsText1 = 2131165559;
        public static final int earnPointsText2 = 2131165560;
        public static final int earn_free_points = 2131165561;
        public static final int earn_multipoint = 2131165562;
        public static final int earn_points = 2131165563;
        public static final int earn_points_ad = 2131165564;
        public static final int edit = 2131165565;
        public static final int edit_profile = 2131165566;
        /**
         * email_exists, at 2131165577, and emailExists, at 2131165569, are two separate fields
         * with different numbers.
         */
        public static final int email = 2131165567;
        public static final int emailEmpty = 2131165568;
        public static final int emailExists = 2131165569;
        public static final int emailHint = 2131165570;
        public static final int emailInvalid = 2131165571;
        public static final int emailIsTheSame = 2131165572;
        public static final int emailNot = 2131165573;
        public static final int email_change_failed = 2131165574;
        public static final int email_change_progress = 2131165575;
        public static final int email_change_success = 2131165576;
        public static final int email_exists = 2131165577;
        public static final int email_id_hint = 2131165578;
        public static final int email_missing_info = 2131165579;
        public static final int email_missing_title = 2131165580;
        public static final int empty_string = 2131165581;
        public static final int enter_a_valid_value = 2131165582;
        /**
         * enter_your_name is 2131166685. That places it in the high group with action_settings,
         * not beside its email_* and error neighbours near 2131165583.
         */
        public static final int enter_your_name = 2131166685;
        public static final int error = 2131165583;
        public static final int error_opening_camera = 2131165584;
        public static final int error_title = 2131165585;
        public static final int error_you_have_been_blocked = 2131165586;
        public static final int ethnicity = 2131165587;
        public static final int exclamation_mark = 2131165588;
        public static final int expirationDate = 2131165589;
        public static final int expires = 2131165590;
        public static final int extend_trip = 2131165591;
        public static final int extended_info = 2131165592;
        public static final int facebook = 2131165593;
        public static final int facebook_invite_dialog_text = 2131165594;
        public static final int facebook_permissions_not_provided = 2131165595;
        public static final int facebook_rerequest_permissions = 2131165596;
        public static final int failed_tap_to_try_again = 2131165597;
        public static final int favorite = 2131165598;
        public static final int favorited = 2131165599;
        public static final int favorited_you = 2131165600;
        public static final int favorites_count = 2131165601;
        public static final int fb_importing = 2131165602;
        /**
         * featureMe, at 2131165603, featureMeText, at 2131165604, and feature_me, at 2131165605,
         * are three distinct fields.
         */
        public static final int featureMe = 2131165603;
        public static final int featureMeText = 2131165604;
        public static final int feature_me = 2131165605;
        public static final int feature_me_country = 2131165606;
        public static final int feature_me_feature_yourself = 2131165607;
        public static final int feature_me_min_bid = 2131165608;
        public static final int feature_me_near = 2131165609;
        public static final int feature_me_take_first_place = 2131165610;
        public static final int feature_me_world = 2131165611;
        public static final int feature_not_enough_points = 2131165612;
        public static final int feature_unlock_failed = 2131165613;
        public static final int feet = 2131165614;
        public static final int field = 2131165615;
        public static final int filter = 2131165616;
        public static final int filter_settings = 2131165617;
        public static final int findLocation = 2131165618;
        public static final int find_by_skoutid = 2131165619;
        public static final int find_chat_partner = 2131165620;
        public static final int find_flirts_cannot_find_any_matches_please_adjust = 2131165621;
        public static final int find_user_by_belranix_id = 2131165622;
        public static final int find_users = 2131165623;
        public static final int finding_matches = 2131165624;
        public static final int first_place_bid_points = 2131165625;
        public static final int first_popup_text_1 = 2131165626;
        public static final int first_popup_text_2 = 2131165627;
        public static final int flurry_offers_description = 2131165628;
        public static final int flurry_offers_get_more_apps = 2131165629;
        public static final int flurry_offers_title = 2131165630;
        public static final int flurv = 2131165631;
        public static final int follow = 2131165632;
        public static final int followed = 2131165633;
        public static final int following = 2131165634;
        public static final int for_24_hours = 2131165635;
        public static final int forgot_password = 2131165636;
        public static final int forgot_password_hint = 2131165637;
        public static final int forgot_q = 2131165638;
        public static final int free = 2131165639;
        public static final int free_bonus = 2131165640;
        public static final int free_points_add_friends = 2131165641;
        public static final int free_points_for_every_invite = 2131165642;
        public static final int friend_request_sent = 2131165643;
        public static final int friends = 2131165644;
        public static final int friends_count = 2131165645;
        public static final int friends_for_points = 2131165646;
        public static final int gender = 2131165647;
        public static final int gender_years_old = 2131165648;
        public static final int get_every_month_for_price_a_month = 2131165649;
        public static final int get_featured_today = 2131165650;
        public static final int get_more_for_same_price = 2131165651;
        public static final int get_more_points_have_more_fun = 2131165652;
        public static final int get_n_points_for_invite = 2131165653;
        public static final int get_noticed_by_millions_Enter_your_bid_to_be_displayed_on_the_top_of_Meet_People = 2131165654;
        public static final int get_points = 2131165655;
        public static final int get_points_for_fun = 2131165656;
        public static final int get_points_for_price_popup = 2131165657;
        public static final int get_ready_to_meet_new_people_in_x = 2131165658;
        public static final int get_seen_first = 2131165659;
        public static final int get_seen_first_by = 2131165660;
        public static final int get_started = 2131165661;
        public static final int get_upgrade_app = 2131165662;
        public static final int get_your_message = 2131165663;
        public static final int getting_user = 2131165664;
        public static final int gift_from_to = 2131165665;
        public static final int gift_sent = 2131165666;
        public static final int gift_sent_failed = 2131165667;
        public static final int gift_store = 2131165668;
        public static final int gift_to = 2131165669;
        public static final int gifts = 2131165670;
        public static final int gifts_are_you_sure_you_want_to_give = 2131165671;
        public static final int gifts_confirm_gift = 2131165672;
        public static final int gifts_header = 2131165673;
        public static final int gifts_sending_gift = 2131165674;
        public static final int gifts_the_gift_was_not_sent_to = 2131165675;
        public static final int gifts_you_gave_the_gift_to = 2131165676;
        public static final int gifts_you_need_points_do_you_want_to_get = 2131165677;
        public static final int gifts_you_need_points_you_currently_have_do_you_want_to_get = 2131165678;
        public static final int girls = 2131165679;
        public static final int give_5_star_to_earn_points = 2131165680;
        public static final int give_gift = 2131165681;
        public static final int go_premium = 2131165682;
        public static final int go_premium_for_price = 2131165683;
        public static final int googleplus = 2131165684;
        public static final int grab_your_discount_before_it_ends = 2131165685;
        public static final int great_job = 2131165686;
        public static final int gridview = 2131165687;
        public static final int guys = 2131165688;
        public static final int having_a_great_chat = 2131165689;
        public static final int having_a_great_chat_noshake = 2131165690;
        public static final int height = 2131165691;
        public static final int hello_bomb_description = 2131165692;
        /**
         * hello_world holds 2131166689, far above hellobomb, declared next at 2131165693.
         */
        public static final int hello_world = 2131166689;
        public static final int hellobomb = 2131165693;
        public static final int hellos_sent_with_number = 2131165694;
        public static final int help_us_understand_the_problem = 2131165695;
        public static final int hi = 2131165696;
        public static final int higher_than_or_equal_to = 2131165697;
        public static final int hold_to_talk = 2131165698;
        public static final int home_bound = 2131165699;
        public static final int hotText = 2131165700;
        public static final int hotlistBuzz = 2131165701;
        public static final int hour_ago = 2131165702;
        public static final int hour_short = 2131165703;
        public static final int hours_ago = 2131165704;
        public static final int hours_ago_short = 2131165705;
        public static final int hours_short = 2131165706;
        public static final int image_upload_failed_try_again = 2131165707;
        public static final int in_city = 2131165708;
        public static final int in_order_to_find_others_set_belranix_id = 2131165709;
        public static final int inbox_accept_message_desc = 2131165710;
        public static final int inbox_accept_message_q = 2131165711;
        public static final int inbox_accept_swipe_message_desc = 2131165712;
        public static final int inbox_decline_message_desc = 2131165713;
        public static final int inbox_decline_message_q = 2131165714;
        public static final int inbox_decline_swipe_message_desc = 2131165715;
        public static final int inbox_tooltip = 2131165716;
        public static final int inbox_user_accepted_chat_request = 2131165717;
        public static final int inches = 2131165718;
        public static final int include_me_in_meetme = 2131165719;
        public static final int info = 2131165720;
        public static final int insights = 2131165721;
        public static final int insights_join = 2131165722;
        public static final int insights_last_seen = 2131165723;
        public static final int insights_member_since = 2131165724;
        public static final int insights_popularity = 2131165725;
        public static final int insights_read_my_last_message = 2131165726;
        /**
         * insights_unknown is 2131166690, outside the run of the other insights_* strings, which
         * goes from 2131165721 to 2131165726.
         */
        public static final int insights_unknown = 2131166690;
        public static final int instagram = 2131165727;
        public static final int instagram_app_not_installed = 2131165728;
        public static final int install_now = 2131165729;
        public static final int insufficient_points_message_bid_on_lookatme = 2131165730;
        public static final int insufficient_points_message_get_featured_lookatme = 2131165731;
        public static final int insufficient_points_message_save_picture = 2131165732;
        public static final int insufficient_points_message_save_picture_name = 2131165733;
        public static final int insufficient_points_message_send_gift = 2131165734;
        public static final int insufficient_points_message_send_gift_name = 2131165735;
        public static final int insufficient_points_message_unlock_backstage = 2131165736;
        public static final int insufficient_points_message_unlock_backstage_name = 2131165737;
        public static final int interested_accept_message_desc = 2131165738;
        public static final int interested_accept_message_q = 2131165739;
        public static final int interested_accept_swipe_message_desc = 2131165740;
        public static final int interested_accept_swipe_right_message_desc = 2131165741;
        public static final int interested_decline_message_desc = 2131165742;
        public static final int interested_decline_message_q = 2131165743;
        public static final int interested_decline_swipe_left_message_desc = 2131165744;
        public static final int interested_decline_swipe_message_desc = 2131165745;
        public static final int interested_in = 2131165746;
        public static final int interested_question_mark = 2131165747;
        public static final int interests = 2131165748;
        public static final int invalid_character = 2131165749;
        public static final int invite = 2131165750;
        public static final int invite_add_your_friends = 2131165751;
        public static final int invite_friends = 2131165752;
        public static final int invite_friends_deselect_all = 2131165753;
        public static final int invite_friends_hint_title = 2131165754;
        public static final int invite_friends_hint_title_nofacebook = 2131165755;
        public static final int invite_friends_no_contacts_found = 2131165756;
        public static final int invite_friends_points_main_text = 2131165757;
        public static final int invite_friends_points_sub_text = 2131165758;
        public static final int invite_friends_points_text2 = 2131165759;
        public static final int invite_friends_select_all = 2131165760;
        public static final int invite_friends_skip_this_step = 2131165761;
        public static final int invite_friends_to_belranix = 2131165762;
        public static final int invite_instagram_friends_hint_title = 2131165763;
        public static final int invite_loading_contacts = 2131165764;
        public static final int invite_to_belranix_text = 2131165765;
        public static final int invite_your_friends = 2131165766;
        public static final int invites = 2131165767;
        public static final int invites_points_credit = 2131165768;
        public static final int invites_successful = 2131165769;
        public static final int its_a_match = 2131165770;
        public static final int join = 2131165771;
        public static final int join_me_on_belranix = 2131165772;
        public static final int join_now = 2131165773;
        public static final int join_belranix_email_message_title = 2131165774;
        public static final int join_belranix_premier = 2131165775;
        public static final int just_24_hours = 2131165776;
        public static final int keep_playing = 2131165777;
        public static final int kilometers = 2131165778;
        public static final int latest_buzz = 2131165779;
        public static final int latest_flirt_buzz = 2131165780;
        public static final int latest_gifts = 2131165781;
        public static final int learn_more = 2131165782;
        public static final int learn_more_arrow = 2131165783;
        /**
         * leave_blank holds 2131166691, while its neighbours learn_more_arrow and like are
         * 2131165783 and 2131165784.
         */
        public static final int leave_blank = 2131166691;
        public static final int like = 2131165784;
        public static final int list_no_hotlist_news = 2131165785;
        public static final int list_no_items = 2131165786;
        public static final int list_no_more_items = 2131165787;
        public static final int list_no_more_news = 2131165788;
        public static final int list_no_more_users = 2131165789;
        public static final int list_no_news = 2131165790;
        public static final int list_no_users = 2131165791;
        public static final int listview = 2131165792;
        public static final int loading = 2131165793;
        public static final int loading_facebook_friends = 2131165794;
        public static final int loading_googleplus_friends = 2131165795;
        public static final int location = 2131165796;
        public static final int location_question = 2131165797;
        public static final int location_warning_confirmation = 2131165798;
        public static final int location_warning_disabled = 2131165799;
        public static final int location_warning_text = 2131165800;
        public static final int location_warning_title = 2131165801;
        /**
         * log_in at 2131165802, loggingIn at 2131165803 and login at 2131165804 differ only in
         * spelling and are three separate fields.
         */
        public static final int log_in = 2131165802;
        public static final int loggingIn = 2131165803;
        public static final int login = 2131165804;
        public static final int login_creating_account_please_wait = 2131165805;
        public static final int login_empty_email = 2131165806;
        public static final int login_empty_password = 2131165807;
        public static final int login_error = 2131165808;
        public static final int login_facebook_connect_problem = 2131165809;
        public static final int login_failed = 2131165810;
        public static final int login_failed_check_connection = 2131165811;
        public static final int login_fb_subtitle = 2131165812;
        public static final int login_give_up = 2131165813;
        public static final int login_have_account_subtitle = 2131165814;
        public static final int login_have_account_title = 2131165815;
        public static final int login_invalid_username_or_password_pls_try_again = 2131165816;
        public static final int login_new_account_subtitle = 2131165817;
        public static final int login_new_account_title = 2131165818;
        public static final int login_not_valid_email_address = 2131165819;
        public static final int login_password_is_not_the_same = 2131165820;
        public static final int login_retry = 2131165821;
        public static final int logout = 2131165822;
        public static final int lookAtMe = 2131165823;
        public static final int lookAtMeText2 = 2131165824;
        public static final int look_at_me_description = 2131165825;
        public static final int looking_for = 2131165826;
        public static final int love_belranix_try_meetme = 2131165827;
        public static final int lower_than_or_equal_to = 2131165828;
        public static final int main = 2131165829;
        public static final int main_menu_header_add_friends = 2131165830;
        public static final int main_menu_header_main = 2131165831;
        public static final int main_menu_header_misc = 2131165832;
        public static final int main_menu_header_unlock = 2131165833;
        public static final int main_menu_item_featureme = 2131165834;
        public static final int main_menu_item_hello_bomb = 2131165835;
        public static final int main_menu_item_rate_get_plus = 2131165836;
        public static final int main_menu_item_rate_us = 2131165837;
        public static final int main_menu_item_wink_bomb = 2131165838;
        public static final int man = 2131165839;
        public static final int manage_subscription = 2131165840;
        public static final int mark_as_read = 2131165841;
        public static final int max = 2131165842;
        public static final int max_age = 2131165843;
        public static final int max_age_should_be = 2131165844;
        public static final int may_not_change_age = 2131165845;
        public static final int maybe_later = 2131165846;
        public static final int meet_me_promotion_text = 2131166692;
        public static final int meet_people_cannot_find_any_matches_please_adjust = 2131165847;
        public static final int meetme_settings_summary = 2131165848;
        public static final int members = 2131165849;
        public static final int men = 2131165850;
        public static final int men_and_women = 2131165851;
        public static final int men_and_women_lower_case = 2131165852;
        public static final int message_question_mark = 2131165853;
        public static final int messages = 2131165854;
        public static final int messages_new_message_received = 2131165855;
        public static final int messages_new_received = 2131165856;
        public static final int messages_you_have_unread = 2131165857;
        public static final int miles = 2131165858;
        public static final int min = 2131165859;
        public static final int min_age = 2131165860;
        public static final int min_age_should_be = 2131165861;
        public static final int minimum_password_length_reminder = 2131165862;
        public static final int minutes_ago = 2131165863;
        public static final int minutes_ago_short = 2131165864;
        public static final int minutes_short = 2131165865;
        public static final int misc = 2131165866;
        public static final int month = 2131165867;
        public static final int month_ago = 2131165868;
        public static final int month_short = 2131165869;
        public static final int monthly = 2131165870;
        public static final int months = 2131165871;
        public static final int months_ago = 2131165872;
        public static final int months_short = 2131165873;
        public static final int more = 2131165874;
        public static final int more_fun = 2131165875;
        public static final int more_options = 2131165876;
        public static final int moving_pictures = 2131165877;
        public static final int myBirtdayLabel = 2131165878;
        public static final int myChats = 2131165879;
        public static final int myGenderLabel = 2131165880;
        public static final int myHotlist = 2131165881;
        public static final int myInterestLabel = 2131165882;
        public static final int myNameHint = 2131165883;
        public static final int myNameLabel = 2131165884;
        public static final int my_friends = 2131165885;
        public static final int my_friends_with_count = 2131165886;
        public static final int my_photos = 2131165887;
        public static final int my_popularity = 2131165888;
        public static final int my_profile = 2131165889;
        public static final int my_profile_add_picture = 2131165890;
        public static final int my_profile_edit_my_info = 2131165891;
        public static final int my_profile_profile_picture_posted = 2131165892;
        public static final int my_profile_profile_picture_posted_failed = 2131165893;
        public static final int my_profile_profile_picture_posted_will_be_reviewed = 2131165894;
        public static final int my_profile_set_status = 2131165895;
        public static final int my_profile_status_text_empty = 2131165896;
        /**
         * n_hours_remaining, n_points and n_ratings hold 2131165897 to 2131165899.
         */
        public static final int n_hours_remaining = 2131165897;
        public static final int n_points = 2131165898;
        public static final int n_ratings = 2131165899;
        public static final int name = 2131165900;
        public static final int native_back_to_main = 2131165901;
        public static final int native_delete_all = 2131165902;
        public static final int native_mark_all_read = 2131165903;
        public static final int native_refresh = 2131165904;
        public static final int newEmail = 2131165905;
        public static final int newPass = 2131165906;
        public static final int newPic = 2131165907;
        public static final int new_notifications = 2131165908;
        public static final int new_version_on_the_market_download_now = 2131165909;
        public static final int next = 2131165910;
        public static final int noUsers = 2131165911;
        public static final int no_ads = 2131165912;
        public static final int no_blocked_users = 2131165913;
        public static final int no_buzz = 2131165914;
        public static final int no_buzz_short = 2131165915;
        public static final int no_chats_right_now = 2131165916;
        public static final int no_comments_yet = 2131165917;
        public static final int no_connectivity = 2131165918;
        public static final int no_connectivity_title = 2131165919;
        public static final int no_locked_profiles = 2131165920;
        public static final int no_notifications_yet = 2131165921;
        public static final int no_photos_found = 2131165922;
        public static final int no_results = 2131165923;
        public static final int no_server_title = 2131165924;
        public static final int no_sim_card_message = 2131165925;
        public static final int no_sim_card_title = 2131165926;
        public static final int no_thanks = 2131165927;
        public static final int no_users_have_added_you_to_hotlist = 2131165928;
        public static final int no_users_have_checked_you_out = 2131165929;
        public static final int not_enough_free_memory = 2131165930;
        public static final int not_interested = 2131165931;
        public static final int not_now = 2131165932;
        public static final int notification_deleted = 2131165933;
        public static final int notifications = 2131165934;
        public static final int now_capital = 2131165935;
        public static final int number_hours_short = 2131165936;
        public static final int number_minutes_short = 2131165937;
        public static final int of_ages = 2131165938;
        public static final int of_ethnicity = 2131165939;
        public static final int off = 2131165940;
        public static final int offline_mode = 2131165941;
        public static final int ok = 2131165942;
        public static final int okay = 2131165943;
        public static final int on = 2131165944;
        public static final int one_backstage_picture = 2131165945;
        public static final int one_favorite = 2131165946;
        public static final int one_friend = 2131165947;
        public static final int one_month = 2131165948;
        public static final int one_time = 2131165949;
        public static final int only_xxx_left = 2131165950;
        public static final int open_camera = 2131165951;
        public static final int open_drawer = 2131165952;
        public static final int optional = 2131165953;
        public static final int options = 2131165954;
        public static final int or_check_back_later = 2131165955;
        public static final int or_check_back_later_new = 2131165956;
        public static final int other_apps = 2131165957;
        public static final int packages_upper = 2131165958;
        public static final int party = 2131165959;
        public static final int party_no_events = 2131165960;
        public static final int party_welcome_text = 2131165961;
        public static final int passport_screen_description = 2131165962;
        public static final int passport_travel_failed_try_again = 2131165963;
        public static final int passport_you_need_more_points_to_travel_to = 2131165964;
        public static final int password_remind_fail_text = 2131165965;
        public static final int password_remind_fail_title = 2131165966;
        public static final int password_remind_please_enter = 2131165967;
        public static final int password_remind_send = 2131165968;
        public static final int password_remind_success_text = 2131165969;
        public static final int password_remind_success_title = 2131165970;
        public static final int paymentComplete = 2131165971;
        public static final int paymentMethod = 2131165972;
        public static final int paymentMethods = 2131165973;
        public static final int pending = 2131165974;
        public static final int peopleLookingFor = 2131165975;
        /**
         * perm_location_step1 to step5 take 2131165978 to 2131165982, and perm_notification_step1
         * to step5 take 2131165989 to 2131165993. Within each group, the step number follows the
         * order of the values.
         */
        public static final int perm_location_btn_nok = 2131165976;
        public static final int perm_location_btn_open = 2131165977;
        public static final int perm_location_step1 = 2131165978;
        public static final int perm_location_step2 = 2131165979;
        public static final int perm_location_step3 = 2131165980;
        public static final int perm_location_step4 = 2131165981;
        public static final int perm_location_step5 = 2131165982;
        public static final int perm_location_subtitle = 2131165983;
        public static final int perm_location_title = 2131165984;
        public static final int perm_notification_btn_nok = 2131165985;
        public static final int perm_notification_btn_ok = 2131165986;
        public static final int perm_notification_btn_open = 2131165987;
        public static final int perm_notification_message = 2131165988;
        public static final int perm_notification_step1 = 2131165989;
        public static final int perm_notification_step2 = 2131165990;
        public static final int perm_notification_step3 = 2131165991;
        public static final int perm_notification_step4 = 2131165992;
        public static final int perm_notification_step5 = 2131165993;
        public static final int perm_notification_subtitle = 2131165994;
        public static final int perm_notification_title = 2131165995;
        public static final int perm_notification_turn_on = 2131165996;
        public static final int phoneNot = 2131165997;
        public static final int phonePayments = 2131165998;
        /**
         * phone_type_Home, Main, Mobile, Other and Work keep a capital after the underscore, and
         * Java is case-sensitive, so references must match. They hold 2131165999 to 2131166003.
         */
        public static final int phone_type_Home = 2131165999;
        public static final int phone_type_Main = 2131166000;
        public static final int phone_type_Mobile = 2131166001;
        public static final int phone_type_Other = 2131166002;
        public static final int phone_type_Work = 2131166003;
        public static final int photo_save_not_enough_memory = 2131166004;
        public static final int photo_upload_offensive_warning = 2131166005;
        public static final int photos_filter = 2131166006;
        public static final int picSaved = 2131166007;
        public static final int pic_recently_deleted = 2131166008;
        public static final int pick_a_reason_for_reporting = 2131166009;
        public static final int pick_belranix_id_text = 2131166010;
        public static final int pick_belranix_id_title = 2131166011;
        public static final int picture_do_you_really_want_to_delete = 2131166012;
        public static final int picture_do_you_really_want_to_set_as_default = 2131166013;
        public static final int picture_no_id_cannot_delete = 2131166014;
        public static final int picture_no_id_cannot_set_as_default = 2131166015;
        public static final int picture_plural = 2131166016;
        public static final int picture_preview = 2131166017;
        public static final int picture_single = 2131166018;
        public static final int picture_use_as_profile = 2131166019;
        public static final int pictures = 2131166020;
        public static final int pictures_gallery = 2131166021;
        public static final int placeBid = 2131166022;
        public static final int placeThisBid = 2131166023;
        public static final int play_excl = 2131166024;
        public static final int please_fill = 2131166025;
        public static final int please_rate_us_5_stars_in_the_app_store = 2131166026;
        public static final int please_try_again = 2131166027;
        public static final int please_wait = 2131166028;
        public static final int plus_points = 2131166029;
        public static final int points = 2131166030;
        public static final int pointsText = 2131166031;
        public static final int points_added = 2131166032;
        public static final int points_best_value = 2131166033;
        public static final int points_bonus_offer = 2131166034;
        public static final int points_description_bid = 2131166035;
        public static final int points_description_hellobomb = 2131166036;
        public static final int points_description_wfm = 2131166037;
        public static final int points_description_winkbomb = 2131166038;
        public static final int points_earned = 2131166039;
        public static final int points_for_x_per_month = 2131166040;
        public static final int points_invite_friends = 2131166041;
        public static final int points_invite_friends_via_address_book = 2131166042;
        public static final int points_no_offers = 2131166043;
        public static final int points_off = 2131166044;
        public static final int points_one_time = 2131166045;
        public static final int points_per_wink = 2131166046;
        public static final int points_short = 2131166047;
        public static final int points_video_wall = 2131166048;
        public static final int popularity = 2131166049;
        /**
         * popularity_label_format is 2131166694, apart from popularity at 2131166049 and
         * position_of_size at 2131166050.
         */
        public static final int popularity_label_format = 2131166694;
        public static final int position_of_size = 2131166050;
        public static final int position_of_size_1_of_1 = 2131166051;
        public static final int post = 2131166052;
        public static final int post_an_update = 2131166053;
        public static final int post_my_buzz = 2131166054;
        public static final int post_something = 2131166055;
        public static final int post_to_buzz = 2131166056;
        public static final int powered_by_meetme = 2131166057;
        public static final int pre_register_birthday_confirm_text = 2131166058;
        public static final int pre_register_complete_registration = 2131166059;
        public static final int pre_register_continue = 2131166060;
        public static final int pre_register_create_new_account = 2131166061;
        public static final int pre_register_create_new_account_subtitle = 2131166062;
        public static final int pre_register_find_flirts = 2131166063;
        public static final int pre_register_log_in = 2131166064;
        public static final int pre_register_log_in_subtitle = 2131166065;
        public static final int pre_register_meet_people = 2131166066;
        public static final int pre_register_or_sign_in_with_email = 2131166067;
        public static final int pre_register_points_get_points = 2131166068;
        public static final int pre_register_points_gifts = 2131166069;
        public static final int pre_register_points_look_at_me = 2131166070;
        public static final int pre_register_points_save_images = 2131166071;
        public static final int pre_register_points_subtitle = 2131166072;
        public static final int pre_register_points_who_checked_me_out = 2131166073;
        public static final int pre_register_points_who_thinks_iam_hot = 2131166074;
        public static final int pre_register_points_winks = 2131166075;
        public static final int pre_register_setup_your_profile = 2131166076;
        public static final int pre_register_sign_in = 2131166077;
        public static final int pre_register_subscribe_text = 2131166078;
        public static final int pre_register_tell_us_about_yourself = 2131166079;
        /**
         * premium through premium_x_month_at_y are 21 fields at 2131166080 to 2131166100, one per
         * field in name order.
         */
        public static final int premium = 2131166080;
        public static final int premium_added = 2131166081;
        public static final int premium_ads_subtitle = 2131166082;
        public static final int premium_ads_title = 2131166083;
        public static final int premium_and_unlimited = 2131166084;
        public static final int premium_backstage_photos = 2131166085;
        public static final int premium_boost_subtitle = 2131166086;
        public static final int premium_boost_title = 2131166087;
        public static final int premium_go_premium = 2131166088;
        public static final int premium_photo_download = 2131166089;
        public static final int premium_rise_men = 2131166090;
        public static final int premium_rise_men_and_women = 2131166091;
        public static final int premium_rise_title = 2131166092;
        public static final int premium_rise_women = 2131166093;
        public static final int premium_skip_her = 2131166094;
        public static final int premium_skip_his = 2131166095;
        public static final int premium_skip_their = 2131166096;
        public static final int premium_skip_title = 2131166097;
        public static final int premium_unlimited_travel = 2131166098;
        public static final int premium_who_favorited_me = 2131166099;
        public static final int premium_x_month_at_y = 2131166100;
        public static final int press_back_once_more_to_exit = 2131166101;
        public static final int preview = 2131166102;
        public static final int previous_pictures = 2131166103;
        public static final int price_in_usd = 2131166104;
        public static final int price_is_n = 2131166105;
        public static final int primary = 2131166106;
        public static final int privacy_buzz = 2131166107;
        public static final int privacy_could_not_load = 2131166108;
        public static final int privacy_could_not_update = 2131166109;
        public static final int privacy_interested = 2131166110;
        public static final int privacy_location_explanation = 2131166111;
        public static final int privacy_manage_blocked_users = 2131166112;
        public static final int privacy_meet = 2131166113;
        public static final int privacy_note_friends_favorites = 2131166114;
        public static final int privacy_policy = 2131166115;
        public static final int privacy_profile_explanation = 2131166116;
        public static final int privacy_settings = 2131166117;
        public static final int privacy_show_location = 2131166118;
        public static final int processing_transaction = 2131166119;
        public static final int profile = 2131166120;
        public static final int profile_add_to_hotlist = 2131166121;
        public static final int profile_are_you_sure_remove_friend = 2131166122;
        public static final int profile_block = 2131166123;
        public static final int profile_could_not_wink = 2131166124;
        public static final int profile_could_say_hello = 2131166125;
        public static final int profile_do_you_want_to_block = 2131166126;
        public static final int profile_do_you_want_to_unblock = 2131166127;
        public static final int profile_from_request_reject_block = 2131166128;
        public static final int profile_gallery_backstage_unlocked = 2131166129;
        public static final int profile_meetme_button_download = 2131166130;
        public static final int profile_meetme_button_female = 2131166131;
        public static final int profile_meetme_button_male = 2131166132;
        public static final int profile_meetme_description_female = 2131166133;
        public static final int profile_meetme_description_male = 2131166134;
        public static final int profile_meetme_title = 2131166135;
        public static final int profile_not_yet_loaded_try_again = 2131166136;
        public static final int profile_pic_nag_positive = 2131166137;
        public static final int profile_pic_nag_text = 2131166138;
        public static final int profile_remove = 2131166139;
        public static final int profile_said_hello = 2131166140;
        public static final int profile_share_picture = 2131166141;
        public static final int profile_tutorial_add_more_pictures_to_backstage = 2131166142;
        public static final int profile_tutorial_add_up_to_7_pictures = 2131166143;
        public static final int profile_unblock = 2131166144;
        public static final int profile_winked = 2131166145;
        public static final int profile_you_added_to_hotlist_do_you_want_to_give = 2131166146;
        public static final int profile_you_blocked_this_user = 2131166147;
        public static final int profile_you_removed_from_hotlist = 2131166148;
        public static final int profile_you_said_hello_to = 2131166149;
        public static final int profile_you_winked_at = 2131166150;
        public static final int promoCode = 2131166151;
        public static final int promote_belranix_id = 2131166152;
        public static final int provided_wink_options = 2131166153;
        public static final int public_profile_pictures = 2131166154;
        /**
         * The four pull_to_refresh_* labels hold 2131166155 to 2131166158.
         */
        public static final int pull_to_refresh_pull_label = 2131166155;
        public static final int pull_to_refresh_refreshing_label = 2131166156;
        public static final int pull_to_refresh_release_label = 2131166157;
        public static final int pull_to_refresh_tap_label = 2131166158;
        public static final int purchase = 2131166159;
        public static final int push_notifications = 2131166160;
        public static final int pw = 2131166161;
        public static final int pwHint = 2131166162;
        public static final int question_mark = 2131166163;
        public static final int rate_it = 2131166164;
        public static final int rate_our_app = 2131166165;
        public static final int rate_us = 2131166166;
        public static final int rate_us_feedback_text = 2131166167;
        public static final int rating = 2131166168;
        public static final int rePw = 2131166169;
        public static final int reach_out_to_x_people = 2131166170;
        public static final int received_gift = 2131166171;
        /**
         * Blank final set to 2131166172 in the static block, one above received_gift at
         * 2131166171. recent_app_pictures follows at 2131166173 and recent_messages at 2131166174.
         */
        public static final int recent;
        public static final int recent_app_pictures;
        public static final int recent_messages = 2131166174;
        public static final int recent_upper = 2131166175;
        public static final int recents_upper = 2131166176;
        public static final int recommended = 2131166177;
        /**
         * Blank final that receives 2131166178 from the static block, between recommended at
         * 2131166177 and register at 2131166179.
         */
        public static final int record;
        public static final int register = 2131166179;
        public static final int relationship_status = 2131166180;
        /**
         * Blank final holding 2131166181. release_to_delete and release_to_send follow at
         * 2131166182 and 2131166183, and the blank release_to_send_audio takes 2131166184.
         */
        public static final int release_to_cancel_recording;
        public static final int release_to_delete = 2131166182;
        public static final int release_to_send = 2131166183;
        public static final int release_to_send_audio;
        public static final int remove_friend = 2131166185;
        public static final int remove_from_hotlist = 2131166186;
        public static final int remove_from_hotlist_menu = 2131166187;
        public static final int renews_on_date = 2131166188;
        public static final int reply = 2131166189;
        public static final int reply_clicked = 2131166190;
        public static final int report = 2131166191;
        public static final int report_an_issue = 2131166192;
        public static final int report_content_copyright = 2131166193;
        public static final int report_content_dangerous = 2131166194;
        public static final int report_content_hateful = 2131166195;
        public static final int report_content_sexual = 2131166196;
        public static final int report_content_spam = 2131166197;
        public static final int report_content_underage = 2131166198;
        public static final int report_content_violent = 2131166199;
        public static final int report_dont_picture = 2131166200;
        public static final int report_dont_user = 2131166201;
        public static final int report_pic = 2131166202;
        public static final int report_post = 2131166203;
        public static final int report_thankyou_picture = 2131166204;
        public static final int report_thankyou_user = 2131166205;
        public static final int report_user = 2131166206;
        public static final int required = 2131166207;
        public static final int reset = 2131166208;
        public static final int reset_passport = 2131166209;
        public static final int retake = 2131166210;
        public static final int rise_up = 2131166211;
        public static final int s2c_anonymous = 2131166212;
        public static final int safety_by_clicking_done = 2131166213;
        public static final int safety_read_our = 2131166214;
        public static final int safety_tips = 2131166215;
        public static final int said_hi = 2131166216;
        public static final int save = 2131166217;
        public static final int savePic = 2131166218;
        public static final int savePref = 2131166219;
        public static final int save_pics = 2131166220;
        public static final int save_pics_description = 2131166221;
        public static final int save_picture_dialog_message = 2131166222;
        public static final int save_picture_dialog_title = 2131166223;
        public static final int save_picture_do_you_want_to = 2131166224;
        public static final int save_picture_text = 2131166225;
        public static final int save_picture_you_already_saved = 2131166226;
        public static final int save_picture_you_need_points = 2131166227;
        public static final int save_x_percent_by_unlocking_x_feature_for_x_price = 2131166228;
        public static final int save_xxx = 2131166229;
        public static final int saving_backstage_price = 2131166230;
        public static final int saving_primary_picture = 2131166231;
        public static final int sayHelloText1 = 2131166232;
        public static final int say_hello = 2131166233;
        public static final int say_hi = 2131166234;
        public static final int search = 2131166235;
        public static final int search_any_city_in_the_world = 2131166236;
        public static final int search_by_belranix_id = 2131166237;
        public static final int search_by_username_desc = 2131166238;
        public static final int search_chats = 2131166239;
        public static final int search_chats_belranix_id = 2131166240;
        public static final int search_contacts = 2131166241;
        public static final int search_display_city = 2131166242;
        public static final int search_display_country = 2131166243;
        public static final int search_display_near = 2131166244;
        public static final int search_display_specific_city = 2131166245;
        public static final int search_display_state = 2131166246;
        public static final int search_display_world = 2131166247;
        public static final int search_facebook_friends = 2131166248;
        public static final int search_googleplus_friends = 2131166249;
        public static final int search_params_warning = 2131166250;
        public static final int search_show_me_everyone = 2131166251;
        /**
         * search_show_me_everyone to search_show_me_women_women are nine fields at 2131166251 to
         * 2131166259.
         */
        public static final int search_show_me_everyone_men = 2131166252;
        public static final int search_show_me_everyone_women = 2131166253;
        public static final int search_show_me_men = 2131166254;
        public static final int search_show_me_men_men = 2131166255;
        public static final int search_show_me_men_women = 2131166256;
        public static final int search_show_me_women = 2131166257;
        public static final int search_show_me_women_men = 2131166258;
        public static final int search_show_me_women_women = 2131166259;
        public static final int search_travel_note = 2131166260;
        public static final int search_with_belranix_id_desc = 2131166261;
        public static final int search_with_belranix_id_title = 2131166262;
        public static final int searching = 2131166263;
        public static final int seconds_ago = 2131166264;
        public static final int seconds_ago_short = 2131166265;
        public static final int seconds_short = 2131166266;
        public static final int see_all = 2131166267;
        public static final int selectPackage = 2131166268;
        public static final int selectPic = 2131166269;
        public static final int select_greeting = 2131166270;
        public static final int select_message = 2131166271;
        public static final int select_premium = 2131166272;
        public static final int selected = 2131166273;
        public static final int send = 2131166274;
        public static final int sendGiftText1 = 2131166275;
        public static final int sendGiftText2 = 2131166276;
        public static final int send_1_invite = 2131166277;
        public static final int send_1_invite_no_points = 2131166278;
        public static final int send_1_invite_no_points_email = 2131166279;
        public static final int send_email = 2131166280;
        public static final int send_friend_request = 2131166281;
        public static final int send_gift_description = 2131166282;
        public static final int send_invites = 2131166283;
        public static final int send_invites_via_mail_choose_mail_client = 2131166284;
        public static final int send_report = 2131166285;
        public static final int send_x_invites = 2131166286;
        public static final int send_x_invites_no_points = 2131166287;
        public static final int send_x_invites_no_points_email = 2131166288;
        public static final int send_x_invites_with_points = 2131166289;
        public static final int send_x_invites_with_points_email = 2131166290;
        public static final int sending = 2131166291;
        public static final int sent = 2131166292;
        public static final int sent_gift = 2131166293;
        public static final int sent_picture = 2131166294;
        public static final int sent_voice_message = 2131166295;
        public static final int set = 2131166296;
        public static final int set_id = 2131166297;
        public static final int set_my_belranix_id = 2131166298;
        public static final int set_price = 2131166299;
        public static final int set_profile_pic = 2131166300;
        public static final int set_belranix_id = 2131166301;
        public static final int set_belranix_id_hint = 2131166302;
        public static final int set_your_belranix_id = 2131166303;
        public static final int set_your_belranix_id_title = 2131166304;
        public static final int set_your_username_desc = 2131166305;
        /**
         * settings through settings_vibration are 14 fields at 2131166306 to 2131166319, in name
         * order.
         */
        public static final int settings = 2131166306;
        public static final int settings_account_deactivated = 2131166307;
        public static final int settings_account_failed_to_deactivate = 2131166308;
        public static final int settings_are_you_sure_you_want_to_logout = 2131166309;
        public static final int settings_deactivate = 2131166310;
        public static final int settings_deactivate_account = 2131166311;
        public static final int settings_deactivating_account = 2131166312;
        public static final int settings_deactivating_account_will_remove_chat_history_do_you_want_to_continue = 2131166313;
        public static final int settings_notifications = 2131166314;
        public static final int settings_notifications_save_failed_try_again = 2131166315;
        public static final int settings_notifications_saving_prefs = 2131166316;
        public static final int settings_save_failed = 2131166317;
        public static final int settings_sound = 2131166318;
        public static final int settings_vibration = 2131166319;
        public static final int setup_profile = 2131166320;
        public static final int setup_profile_birthday_value_invalid = 2131166321;
        public static final int setup_profile_have_to_be_over_13 = 2131166322;
        public static final int setup_profile_join_failed = 2131166323;
        public static final int setup_profile_join_failed_check_connection = 2131166324;
        public static final int shake_to_chat = 2131166325;
        public static final int shake_to_chat_add_to_favorites = 2131166326;
        public static final int shake_to_chat_exl = 2131166327;
        public static final int shake_to_chat_get_ready = 2131166328;
        public static final int shake_to_chat_no_match = 2131166329;
        public static final int shake_to_chat_now = 2131166330;
        public static final int shake_to_chat_say_hello = 2131166331;
        public static final int shake_to_chat_searching = 2131166332;
        public static final int shake_to_chat_shake_again = 2131166333;
        public static final int shake_to_chat_shake_again_long = 2131166334;
        public static final int shake_to_chat_shaking_recently = 2131166335;
        public static final int shake_to_chat_tap = 2131166336;
        public static final int share = 2131166337;
        public static final int share_desc = 2131166338;
        public static final int share_my_belranix_id = 2131166339;
        public static final int share_now_excl = 2131166340;
        public static final int share_on = 2131166341;
        public static final int share_the_love_with_your_friends = 2131166342;
        public static final int share_with = 2131166343;
        public static final int shared_on_ = 2131166344;
        public static final int sharing_on = 2131166345;
        public static final int showEthnicity = 2131166346;
        public static final int showGender = 2131166347;
        public static final int show_me = 2131166348;
        public static final int show_more_comments = 2131166349;
        public static final int show_more_offers = 2131166350;
        public static final int show_results_as = 2131166351;
        public static final int show_x_more_responses = 2131166352;
        public static final int side_menu_pointer = 2131166353;
        /**
         * sign_up, at 2131166354, and signup, at 2131166357, are separate fields, with the two
         * signin_with_google strings between them.
         */
        public static final int sign_up = 2131166354;
        public static final int signin_with_google = 2131166355;
        public static final int signin_with_google_not_available = 2131166356;
        public static final int signup = 2131166357;
        public static final int signup_empty_confirm_password = 2131166358;
        public static final int signup_error = 2131166359;
        public static final int signup_gender_empty = 2131166360;
        public static final int signup_hint_add_photo = 2131166361;
        public static final int signup_hint_birthday = 2131166362;
        public static final int signup_hint_email = 2131166363;
        public static final int signup_hint_password = 2131166364;
        public static final int signup_hint_set_age = 2131166365;
        public static final int signup_hint_username = 2131166366;
        public static final int signup_interest_empty = 2131166367;
        public static final int signup_passwords_dont_match = 2131166368;
        public static final int signup_sub_forms = 2131166369;
        public static final int signup_sub_tap_one = 2131166370;
        public static final int signup_sub_tap_one_more = 2131166371;
        public static final int signup_sub_tap_take_picture = 2131166372;
        public static final int signup_title_almost_done = 2131166373;
        public static final int signup_title_birthday = 2131166374;
        public static final int signup_title_how_old = 2131166375;
        public static final int signup_title_iama = 2131166376;
        public static final int signup_title_interested = 2131166377;
        public static final int signup_title_looking = 2131166378;
        public static final int signup_title_wait_sec = 2131166379;
        public static final int skip = 2131166380;
        /**
         * The belranix* strings sit after skip in the file, and their values, 2131166381 to
         * 2131166393, continue straight on from skip's 2131166380.
         */
        public static final int belranix = 2131166381;
        public static final int belranix_around_the_globe = 2131166382;
        public static final int belranix_id_hint = 2131166383;
        public static final int belranix_id_reminder = 2131166384;
        public static final int belranix_is_the_best_place_to_meet = 2131166385;
        public static final int belranix_premium = 2131166386;
        public static final int belranix_premium_description = 2131166387;
        public static final int belranix_set_id_empty = 2131166388;
        public static final int belranix_set_id_success = 2131166389;
        public static final int belranix_sponsored = 2131166390;
        public static final int belranix_travel = 2131166391;
        public static final int belranix_travel_description = 2131166392;
        public static final int belranix_vip = 2131166393;
        public static final int skoutid = 2131166394;
        public static final int skoutid_no_users_found = 2131166395;
        public static final int somebody_checked_you_out = 2131166396;
        public static final int someone = 2131166397;
        public static final int someone_c = 2131166398;
        public static final int someones_friends = 2131166399;
        public static final int someones_picture = 2131166400;
        public static final int sorry_frown = 2131166401;
        public static final int special_discount_on_points = 2131166402;
        public static final int sponsored = 2131166403;
        public static final int sponsored_by_belranix = 2131166404;
        public static final int standard_point = 2131166405;
        public static final int start_chatting_by_sending_a_gift = 2131166406;
        public static final int start_chatting_by_sending_a_gift_new = 2131166407;
        public static final int start_sending_photos = 2131166408;
        public static final int status = 2131166409;
        public static final int statusHint = 2131166410;
        /**
         * step1, step2 and step3 hold 2131166411 to 2131166413.
         */
        public static final int step1 = 2131166411;
        public static final int step2 = 2131166412;
        public static final int step3 = 2131166413;
        public static final int strong = 2131166414;
        public static final int subscribe_and_save = 2131166415;
        public static final int subscribed = 2131166416;
        public static final int subscription = 2131166417;
        public static final int subscription_disclaimer = 2131166418;
        public static final int swipe_to_view = 2131166419;
        public static final int swipe_tutorial_try_swiping = 2131166420;
        public static final int switch_off = 2131166421;
        public static final int switch_on = 2131166422;
        public static final int takePic = 2131166423;
        public static final int take_first_place = 2131166424;
        public static final int take_new_picture = 2131166425;
        public static final int tap_a_star_to_rate_us_thanks = 2131166426;
        public static final int tap_and_hold_to_rearrange_photos = 2131166427;
        public static final int tap_to_buy_points = 2131166428;
        public static final int tap_to_edit_search_settings = 2131166429;
        public static final int tap_to_open = 2131166430;
        public static final int tap_to_set_profile_pic = 2131166431;
        public static final int tap_to_set_your_profile_picture = 2131166432;
        /**
         * tavel_now, at 2131166433, and travel_now, at 2131166455, are two different fields with
         * different numbers.
         */
        public static final int tavel_now = 2131166433;
        public static final int tell_us_more = 2131166434;
        public static final int terms_of_service = 2131166435;
        public static final int terms_of_use = 2131166436;
        public static final int text_copied = 2131166437;
        public static final int thanks_for_rating_our_app = 2131166438;
        public static final int thanks_now_details = 2131166439;
        public static final int that_are_close = 2131166440;
        public static final int that_are_in = 2131166441;
        public static final int thats_the_last_of_em = 2131166442;
        public static final int the_basics = 2131166443;
        public static final int thinksHotText3 = 2131166444;
        public static final int this_feature = 2131166445;
        public static final int this_person_thinks_you_are_hot = 2131166446;
        public static final int this_person_thinks_you_are_hot_so_do_others = 2131166447;
        public static final int this_person_thinks_you_are_hot_so_does_1_other = 2131166448;
        public static final int title_points_invite_friends = 2131166449;
        public static final int to_cancel_drag_off_record = 2131166450;
        public static final int today_only = 2131166451;
        public static final int top_up_your_points = 2131166452;
        public static final int total_free_bonus = 2131166453;
        public static final int transaction_complete_enjoy = 2131166454;
        public static final int travel_now = 2131166455;
        public static final int travel_to_city = 2131166456;
        public static final int tutorial_buzz = 2131166457;
        public static final int tutorial_chat = 2131166458;
        public static final int tutorial_ff = 2131166459;
        public static final int tutorial_points = 2131166460;
        public static final int twitter = 2131166461;
        public static final int twitter_cannot_logon = 2131166462;
        public static final int unblock = 2131166463;
        public static final int unblock_user = 2131166464;
        public static final int unknown_distance = 2131166465;
        public static final int unlike = 2131166466;
        public static final int unlimited_access = 2131166467;
        public static final int unlock = 2131166468;
        public static final int unlock_btn = 2131166469;
        public static final int unlock_feature_congratulations_unlocked_24_hours = 2131166470;
        public static final int unlock_feature_congratulations_unlocked_30_days = 2131166471;
        public static final int unlock_feature_failed = 2131166472;
        public static final int unlock_feature_failed_communication_error = 2131166473;
        public static final int unlock_feature_failed_error = 2131166474;
        public static final int unlock_for_24_hours = 2131166475;
        public static final int unlock_for_24_hours_for = 2131166476;
        public static final int unlock_price = 2131166477;
        public static final int unlock_text_with_points_and_icon = 2131166478;
        public static final int unlock_unsuccessful = 2131166479;
        public static final int unlocked_for_24_hours = 2131166480;
        public static final int unlocked_for_one_time_only = 2131166481;
        public static final int unlocked_profiles = 2131166482;
        public static final int unlocked_belranix_vip = 2131166483;
        public static final int update = 2131166484;
        public static final int update_google_play_services = 2131166485;
        public static final int update_google_play_services_unable_to_signin = 2131166486;
        public static final int update_now = 2131166487;
        public static final int upgrade_common = 2131166488;
        public static final int upload_backstage_picture = 2131166489;
        public static final int upload_cancelled = 2131166490;
        public static final int upload_picture = 2131166491;
        public static final int upload_profile_picture = 2131166492;
        public static final int uploading_picture_n_of_n = 2131166493;
        public static final int use = 2131166494;
        public static final int user_busy_do_you_want_to_unlock = 2131166495;
        public static final int user_is_offline = 2131166496;
        public static final int user_is_smoking_hot = 2131166497;
        public static final int user_is_smoking_hot_new = 2131166498;
        public static final int user_is_typing = 2131166499;
        public static final int user_lock = 2131166500;
        public static final int user_no_longer_available = 2131166501;
        public static final int user_not_retrieved = 2131166502;
        public static final int user_says = 2131166503;
        public static final int user_settings_changed = 2131166504;
        public static final int user_settings_discard = 2131166505;
        public static final int user_settings_do_you_want_to_discard = 2131166506;
        public static final int user_settings_stay = 2131166507;
        public static final int user_unavailable = 2131166508;
        public static final int username_age = 2131166509;
        public static final int verification_failed = 2131166510;
        public static final int verify_account = 2131166511;
        public static final int verifying_account = 2131166512;
        public static final int version_number = 2131166513;
        public static final int video_ad_not_ready_try_later = 2131166514;
        public static final int view = 2131166515;
        public static final int viewProfile = 2131166516;
        public static final int view_all = 2131166517;
        public static final int view_all_buzz = 2131166518;
        public static final int view_all_chats = 2131166519;
        public static final int view_all_flirt_buzz = 2131166520;
        public static final int view_all_gifts = 2131166521;
        public static final int view_full_profile = 2131166522;
        public static final int view_more_info = 2131166523;
        public static final int view_other_packages = 2131166524;
        public static final int wait = 2131166525;
        public static final int wait_common = 2131166526;
        public static final int waiting_for_server = 2131166527;
        public static final int warn_max_age_lower_than_min_age = 2131166528;
        public static final int warning = 2131166529;
        public static final int watch_a_video = 2131166530;
        public static final int watch_a_video_description = 2131166531;
        public static final int watch_to_unlock_backstage = 2131166532;
        public static final int watch_to_unlock_one_time = 2131166533;
        public static final int watch_to_unlock_popup_description = 2131166534;
        public static final int watch_to_unlock_popup_title = 2131166535;
        public static final int watch_to_unlock_save_picture_prompt = 2131166536;
        public static final int watch_to_unlock_travel_description = 2131166537;
        public static final int wcmo_description = 2131166538;
        public static final int wcmo_teaser_text_multiple_people = 2131166539;
        public static final int wcmo_teaser_text_multiple_people_w2u = 2131166540;
        public static final int wcmo_teaser_text_one_person = 2131166541;
        public static final int wcmo_teaser_text_one_person_w2u = 2131166542;
        public static final int we_appreciate_your_feedback = 2131166543;
        public static final int we_found_you_a_match = 2131166544;
        public static final int we_love_you_too = 2131166545;
        public static final int weak = 2131166546;
        /**
         * week_ago and weeks_ago, and week_short and weeks_short, are separate entries, with
         * weekly between them at 2131166549.
         */
        public static final int week_ago = 2131166547;
        public static final int week_short = 2131166548;
        public static final int weekly = 2131166549;
        public static final int weeks_ago = 2131166550;
        public static final int weeks_short = 2131166551;
        public static final int welcome = 2131166552;
        public static final int welcome_back = 2131166553;
        public static final int welcome_home = 2131166554;
        public static final int welcome_takeover_get_app = 2131166555;
        public static final int welcome_to = 2131166556;
        public static final int wfm_description = 2131166557;
        public static final int whatCcv = 2131166558;
        public static final int whats_new = 2131166559;
        public static final int whoThingsImHot = 2131166560;
        public static final int whoThingsImHot1 = 2131166561;
        public static final int who_checked_me_out = 2131166562;
        public static final int who_checked_me_out_capital = 2131166563;
        public static final int who_looks_interesting = 2131166564;
        public static final int whyDeactivate = 2131166565;
        /**
         * wink to winks_sent_with_number are 29 fields at 2131166566 to 2131166594. camelCase and
         * underscore names interleave by character code: winkAgesBetween comes before
         * wink_bomb_description, which comes before winkbomb.
         */
        public static final int wink = 2131166566;
        public static final int winkAgesBetween = 2131166567;
        public static final int winkBombText2 = 2131166568;
        public static final int winkEthnicity = 2131166569;
        public static final int winkLookingFor = 2131166570;
        public static final int winkText1 = 2131166571;
        public static final int winkText2 = 2131166572;
        public static final int wink_bomb_description = 2131166573;
        public static final int wink_bomb_drop = 2131166574;
        public static final int wink_bomb_ethnicity = 2131166575;
        public static final int wink_bomb_next = 2131166576;
        public static final int wink_bomb_pick_a_line = 2131166577;
        public static final int wink_bomb_please_select_greeting = 2131166578;
        public static final int wink_bomb_start = 2131166579;
        public static final int wink_congratulations_your_wink = 2131166580;
        public static final int wink_connect_with_x_people = 2131166581;
        public static final int wink_do_you_want_to_send_winks_params = 2131166582;
        public static final int wink_drop_by_bomb = 2131166583;
        public static final int wink_failed_to_send_your_hello_try_again = 2131166584;
        public static final int wink_failed_to_send_your_winks_try_again = 2131166585;
        public static final int wink_sending_winks = 2131166586;
        public static final int wink_you_can_send_max = 2131166587;
        public static final int wink_you_need_points_to_say_hello_you_currently_have_do_you_want_to_get_points = 2131166588;
        public static final int wink_you_need_points_to_send_winks_you_currently_have_do_you_want_to_get_points = 2131166589;
        public static final int winkbomb = 2131166590;
        public static final int winkedExcl = 2131166591;
        public static final int winks = 2131166592;
        public static final int winksInterestedIn = 2131166593;
        public static final int winks_sent_with_number = 2131166594;
        public static final int woman = 2131166595;
        public static final int woman_interested_in_men = 2131166596;
        public static final int women = 2131166597;
        /**
         * write_something_about_yourself holds 2131166696, the highest value in Strings, while its
         * neighbours women and wrong_email_text are 2131166597 and 2131166598.
         */
        public static final int write_something_about_yourself = 2131166696;
        public static final int wrong_email_text = 2131166598;
        public static final int x_bonus_offer = 2131166599;
        public static final int x_chat_requests_received = 2131166600;
        public static final int x_likes_in_interested_game = 2131166601;
        public static final int x_profile_views = 2131166602;
        public static final int xxx_in_total = 2131166603;
        public static final int xxx_per_month = 2131166604;
        public static final int xxx_per_week = 2131166605;
        public static final int yearly = 2131166606;
        public static final int years_old_short = 2131166607;
        public static final int ylp_free_points = 2131166608;
        public static final int ylp_local_buzz = 2131166609;
        public static final int ylp_local_flirt_buzz = 2131166610;
        public static final int ylp_notifications = 2131166611;
        public static final int you_and_x_like_one_another = 2131166612;
        public static final int you_are_now_number = 2131166613;
        public static final int you_can_only_invite_x_users = 2131166614;
        public static final int you_earn = 2131166615;
        public static final int you_have = 2131166616;
        public static final int you_have_been_blocked = 2131166617;
        public static final int you_have_bought_points = 2131166618;
        public static final int you_have_made_changes_do_you_want_to_discard_them = 2131166619;
        public static final int you_have_sent_too_many_messages_do_you_want_to_unlock = 2131166620;
        public static final int you_need_x_more_to_unlock = 2131166621;
        public static final int you_need_xxx_more_points = 2131166622;
        public static final int you_receive_n = 2131166623;
        public static final int you_received_points_for_watching_video = 2131166624;
        public static final int your_balance = 2131166625;
        public static final int your_gps_disabled_want_to_enable = 2131166626;
        public static final int your_order_is_being_processed = 2131166627;
        public static final int your_points = 2131166628;
        public static final int your_subscription = 2131166629;
        public static final int your_total_points = 2131166630;
        public static final int your_trip_to_x_is_over_you_can_extend = 2131166631;
        /**
         * zoom_city to zoom_world close the main run at 2131166632 to 2131166636.
         */
        public static final int zoom_city = 2131166632;
        public static final int zoom_country = 2131166633;
        public static final int zoom_near = 2131166634;
        public static final int zoom_state = 2131166635;
        public static final int zoom_world = 2131166636;

        static {
            // Sets the five blank finals of Strings. Each value fills a gap in the consecutive run
            // around it, for example record at 2131166178 between recommended and register.
            // Together, the declarations and this block cover 2131166171 to 2131166186 without a
            // hole.
            recent = 2131166172;
            recent_app_pictures = 2131166173;
            record = 2131166178;
            release_to_cancel_recording = 2131166181;
            release_to_send_audio = 2131166184;
        }
    }

    /**
     * Name order and value order agree here: BlankDialog is 2131361998, then SmileysMenuAnimations
     * and SmileysMenuBtnText are 2131362113 and 2131362114.
     */
    public static final class Style {
        public static final int BlankDialog = 2131361998;
        public static final int SmileysMenuAnimations;
        public static final int SmileysMenuBtnText = 2131362114;

        static {
            // The one assignment in the static block of Style, which makes SmileysMenuAnimations a
            // blank final. Unlike BlankDialog and SmileysMenuBtnText, it cannot be a switch case
            // label, and reading it from another class initializes Style first.
            SmileysMenuAnimations = 2131362113;
        }
    }
}
