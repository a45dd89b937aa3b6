/*
 * Maps symbolic names to fixed int ids in two holder classes, one for drawable ids and one for
 * string ids, with no methods and no logic that reads or combines the values. Most fields get a
 * literal where they are declared, which makes each one a constant variable that Java copies into
 * any class that reads it. The rest, twelve in DrawableIds and ten in StringIds, are blank finals
 * filled by that class's static initializer, so reading one of them first loads the nested class
 * and then fetches the value at run time. Similar names often hold different numbers, so each use
 * must pick the exact field.
 */
package unnamed;

/**
 * Only groups the two nested holders and declares no fields or methods of its own. Since no
 * constructor is written, Java supplies a public no-argument one, and its instances carry no
 * state.
 */
public final class ResourceIds2 {
  /**
   * Holds 43 drawable ids in no numeric order: the first three declarations jump from 2130837584
   * to 2130838376 and back to 2130837639. The values span 2130837584 to 2130838843, a range of
   * 1260 numbers of which only these 43 are named, so an id should be taken by name and not found
   * by stepping from a neighbour, except within the adjacent runs noted at their fields. Inline
   * values are copied into the classes that read them, so a changed literal reaches only readers
   * that are recompiled. The twelve blank finals are read at run time instead.
   */
  public static final class DrawableIds {
    /**
     * Lowest drawable id in this class; every other field here holds a larger value.
     */
    public static final int abs__spinner_ab_default_holo_dark = 2130837584;
    /**
     * 2130838376 falls between generic_transparent_item_background (2130838372) and
     * light_grey_circle_fill (2130838427), so it is not part of the circle-fill ids and cannot be
     * derived from them.
     */
    public static final int gradientcircle = 2130838376;
    /**
     * 2130837639 is 55 above abs__spinner_ab_default_holo_dark (2130837584); the two spinner-named
     * ids are not adjacent, so neither can be computed from the other.
     */
    public static final int buzz_spinner_background_selector = 2130837639;
    /**
     * The four pastel ids are consecutive. For example, belranix_pastel_yellow = belranix_pastel_blue +
     * 3 = 2130838840 + 3 = 2130838843, the highest drawable id shown. That holds only while they
     * stay adjacent.
     */
    public static final int belranix_pastel_blue = 2130838840;
    public static final int belranix_pastel_green = 2130838841;
    public static final int belranix_pastel_pink = 2130838842;
    public static final int belranix_pastel_yellow = 2130838843;
    /**
     * First of eight smiley ids that run without gaps from 2130838435 to 2130838442, although the
     * other seven are declared further down after unrelated fields. Within the run, smiley_0n =
     * matchalert_smiley_01 + (n - 1); for example smiley_05 = 2130838435 + 4 = 2130838439, which
     * matches its literal. That relation holds only while all eight stay adjacent.
     */
    public static final int matchalert_smiley_01 = 2130838435;
    /**
     * The gift and previous attachment icons are adjacent at 2130837668 and 2130837669, so
     * previous = gift + 1; nothing in this class relies on that, and it stops holding if either
     * value moves.
     */
    public static final int chat_attachment_icon_gift = 2130837668;
    public static final int chat_attachment_icon_previous = 2130837669;
    /**
     * One of four circle fills whose ids are unrelated: blue 2130837606, light grey 2130838427,
     * red 2130838703 and white 2130838836. A colour is chosen by choosing the field; no offset
     * maps one colour to another.
     */
    public static final int light_grey_circle_fill = 2130838427;
    public static final int red_circle_fill = 2130838703;
    /**
     * 2130838295 is five above generic_button_down_overlay (2130838290). The generic_button ids
     * share a prefix but leave gaps between them, so they do not form a sequence that can be
     * stepped through.
     */
    public static final int generic_button_green_rest_nogradient = 2130838295;
    /**
     * Continues the smiley run begun by matchalert_smiley_01: 02 through 08 hold 2130838436 to
     * 2130838442 in order, each one above the last.
     */
    public static final int matchalert_smiley_02 = 2130838436;
    public static final int matchalert_smiley_03 = 2130838437;
    public static final int matchalert_smiley_04 = 2130838438;
    public static final int matchalert_smiley_05 = 2130838439;
    public static final int matchalert_smiley_06 = 2130838440;
    public static final int matchalert_smiley_07 = 2130838441;
    /**
     * Last of the run: 2130838435 + 7 = 2130838442, the highest smiley id.
     */
    public static final int matchalert_smiley_08 = 2130838442;
    /**
     * Starts twelve blank finals with no initializer. Without a constant initializer they are not
     * constant variables: they cannot serve as switch case labels or annotation element values,
     * Java does not copy them into readers, and reading one runs the DrawableIds static
     * initializer first. Java also requires that block to assign each of them exactly once, so
     * deleting an assignment or adding a second one stops compilation.
     */
    public static final int default_male_tn65;
    public static final int default_unknown_tn65;
    public static final int default_unknown_tn32;
    public static final int default_male_tn32;
    /**
     * The bg320 ids are 2130837769 for female, 2130837775 for male and 2130837783 for unknown,
     * gaps of 6 and then 8, so one gender's id cannot be reached from another's by a fixed offset.
     */
    public static final int default_male_bg320;
    /**
     * Within a gender, the plain thumbnail and the 32 variant differ by 2 for female (2130837770
     * to 2130837772) and male (2130837776 to 2130837778) but by 1 for unknown (2130837784 to
     * 2130837785), so size variants also have no common offset.
     */
    public static final int default_male_tn;
    public static final int default_female_bg320;
    public static final int default_female_tn;
    public static final int default_female_tn65;
    public static final int default_female_tn32;
    /**
     * The four default_unknown ids are the only default group without a gap: 2130837783 to
     * 2130837786 in the order bg320, tn, tn32, tn65.
     */
    public static final int default_unknown_bg320;
    public static final int default_unknown_tn;
    /**
     * Highest id outside the pastel run: 2130838836, four below belranix_pastel_blue at
     * 2130838840. The three numbers between them are not held by any field here.
     */
    public static final int white_circle_fill = 2130838836;
    /**
     * Adjacent to generic_transparent_background (2130838371) even though that field is declared
     * last in the class; the two are one apart numerically.
     */
    public static final int generic_transparent_item_background = 2130838372;
    /**
     * The short-button ids are not consecutive: down_overlay 2130838306, green 2130838307,
     * green_rest 2130838309, grey_rest 2130838311, skoutblue 2130838318, skoutblue_rest
     * 2130838319. The rest variant is 2 above its base for green (307 to 309) but 1 above for
     * skoutblue (318 to 319), so no single offset turns a base id into its rest id.
     */
    public static final int generic_button_short_green = 2130838307;
    /**
     * Short-button overlay at 2130838306, a different id from the full-size
     * generic_button_down_overlay at 2130838290; using one in place of the other selects a
     * different drawable.
     */
    public static final int generic_button_short_down_overlay = 2130838306;
    public static final int generic_button_short_green_rest = 2130838309;
    public static final int generic_button_short_grey_rest = 2130838311;
    public static final int generic_button_short_skoutblue_rest = 2130838319;
    /**
     * Lowest of the four circle fills at 2130837606, far below the other three, which all lie
     * above 2130838400.
     */
    public static final int blue_circle_fill = 2130837606;
    public static final int generic_button_short_skoutblue = 2130838318;
    public static final int generic_button_down_overlay = 2130838290;
    public static final int generic_transparent_background = 2130838371;

    static {
      // Assigns the twelve blank finals grouped by gender and then by size, an order different
      // from their declarations. The order does not matter, because each value is a literal and no
      // assignment reads another field. The JVM completes this block before any read of a default_
      // field returns.
      default_female_bg320 = 2130837769;
      default_female_tn = 2130837770;
      // 2130837771 is skipped: default_female_tn32 is default_female_tn + 2, and no field here
      // holds the number between them.
      default_female_tn32 = 2130837772;
      default_female_tn65 = 2130837773;
      // 2130837774 is not held by any field, so the male group starts two above
      // default_female_tn65 (2130837773).
      default_male_bg320 = 2130837775;
      default_male_tn = 2130837776;
      // Same shape as the female group: 2130837777 is skipped between default_male_tn and
      // default_male_tn32.
      default_male_tn32 = 2130837778;
      default_male_tn65 = 2130837779;
      // 2130837780 to 2130837782 are not held by any field; the unknown group begins four above
      // default_male_tn65 at 2130837779.
      default_unknown_bg320 = 2130837783;
      default_unknown_tn = 2130837784;
      default_unknown_tn32 = 2130837785;
      // Last assignment; 2130837786 is the highest default_ id.
      default_unknown_tn65 = 2130837786;
    }
  }
  /**
   * Holds 1398 string ids, mostly declared in ASCII order of name (uppercase before underscore
   * before lowercase), with exceptions noted at their fields. Apart from ten fields with
   * out-of-run values, the ids rise by exactly one per declaration from Login_here at 2131165249
   * to zoom_world at 2131166636, which gives 1388 values for 1388 fields, blank finals included. A
   * field's literal can therefore be checked against its neighbours, but a single value can still
   * be reached only through its name.
   */
  public static final class StringIds {
    /**
     * First of the run at 2131165249, with NoGifts next at 2131165250. Names that start with
     * uppercase letters come before _1st because uppercase letters sort below underscore in ASCII.
     */
    public static final int Login_here = 2131165249;
    public static final int NoGifts = 2131165250;
    /**
     * The three ordinal strings are adjacent: _1st 2131165251, _2nd 2131165252 and _3rd
     * 2131165253. So _1st + (n - 1) gives the n-th for n from 1 to 3 only; at n = 4 it yields
     * a_gift_from (2131165254).
     */
    public static final int _1st = 2131165251;
    public static final int _2nd = 2131165252;
    public static final int _3rd = 2131165253;
    public static final int a_gift_from = 2131165254;
    public static final int about = 2131165255;
    public static final int aboutMe = 2131165256;
    public static final int about_s = 2131165257;
    /**
     * Out of the run: 2131165203 is 46 below Login_here (2131165249), although the field sits
     * between about_s (2131165257) and account (2131165258), whose ids stay consecutive. With
     * decline it is one of two string ids below the run.
     */
    public static final int accept = 2131165203;
    public static final int account = 2131165258;
    public static final int account_created = 2131165259;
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
    /**
     * Out of the run at 2131166682, above zoom_world (2131166636).
     * another_bid_for_do_you_want_to_replace (2131165277) and are_you_popular (2131165278) on
     * either side stay consecutive.
     */
    public static final int app_name = 2131166682;
    public static final int are_you_popular = 2131165278;
    /**
     * Blank final assigned 2131165279 in the static initializer, exactly the slot between
     * are_you_popular (2131165278) and back (2131165280). Its value fits the run and only its
     * binding differs: it is not a constant variable, so it cannot be a switch case label, and
     * each read loads StringIds.
     */
    public static final int askMe;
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
    public static final int bottom_nav_buzz = 2131165327;
    public static final int bottom_nav_chat = 2131165328;
    public static final int bottom_nav_interested = 2131165329;
    /**
     * Out of the run at 2131166683, one above app_name. bottom_nav_interested (2131165329) and
     * bottom_nav_me (2131165330) around it stay consecutive, so the bottom_nav ids are not one
     * block.
     */
    public static final int bottom_nav_live = 2131166683;
    public static final int bottom_nav_me = 2131165330;
    public static final int bottom_nav_meet = 2131165331;
    public static final int bottom_nav_shake = 2131165332;
    public static final int boyahoy = 2131165333;
    public static final int btn_get_app_text = 2131165334;
    public static final int btn_no_thanks_text = 2131165335;
    public static final int bullet_separator = 2131165336;
    public static final int buyGifts = 2131165337;
    public static final int buyPoints = 2131165338;
    public static final int buyPointsText = 2131165339;
    /**
     * buy_points (2131165340) and buyPoints (2131165338) are separate entries despite their
     * similar names. The same holds for login and log_in, signup and sign_up, email_exists and
     * emailExists, and feature_me and featureMe, so replacing one name with its look-alike changes
     * the id.
     */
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
    /**
     * Blank final set to 2131165462, between common_female (2131165461) and common_give_up
     * (2131165463). The _c forms hold ids distinct from the plain forms; common_unknown_c, for
     * example, is inline at 2131165487 next to common_unknown at 2131165486.
     */
    public static final int common_female_c;
    public static final int common_give_up = 2131165463;
    public static final int common_go_back = 2131165464;
    public static final int common_here = 2131165465;
    /**
     * Blank final set to 2131165466, the slot between common_here (2131165465) and common_male
     * (2131165467); the field kilometers is a separate inline entry at 2131165778.
     */
    public static final int common_kilometers_short;
    public static final int common_male = 2131165467;
    /**
     * Blank final at 2131165468, one above common_male (2131165467).
     */
    public static final int common_male_c;
    public static final int common_maybe = 2131165469;
    public static final int common_me = 2131165470;
    public static final int common_men = 2131165471;
    /**
     * common_miles (2131165472) and common_miles_short (2131165473) are both blank finals that
     * fill consecutive slots before common_name_empty (2131165474). The plain miles field at
     * 2131165858 is a different entry.
     */
    public static final int common_miles;
    public static final int common_miles_short;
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
    /**
     * Out of the run: 2131165244 is 5 below Login_here and far from its neighbours
     * deactivation_paragraph_2 (2131165537) and defaultPic (2131165538), which stay consecutive.
     * It lies 41 above accept (2131165203), and no field here holds the numbers between them.
     */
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
     * Out of the run at 2131166685, and 2131166684 between it and bottom_nav_live is not held by
     * any field. enter_a_valid_value (2131165582) and error (2131165583) on either side stay
     * consecutive.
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
     * Out of the run at 2131166690, and 2131166686 to 2131166689 are not held by any field.
     * insights_read_my_last_message (2131165726) and instagram (2131165727) around it stay
     * consecutive.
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
    /**
     * Declared after join_now even though join_b sorts before join_n; its id 2131165774 follows
     * join_now's 2131165773 by position, so name order is not a dependable guide to value. The
     * same happens with set_belranix_id after set_profile_pic and with the belranix block after
     * skip.
     */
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
     * Out of the run at 2131166691, one above insights_unknown. learn_more_arrow (2131165783) and
     * like (2131165784) around it stay consecutive.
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
    /**
     * Out of the run at 2131166692, so insights_unknown, leave_blank and this field hold three
     * consecutive out-of-run values, 2131166690 to 2131166692, although they are declared far
     * apart.
     */
    public static final int meet_me_promotion_text = 2131166692;
    public static final int meet_people_cannot_find_any_matches_please_adjust = 2131165847;
    public static final int meetme_settings_summary = 2131165848;
    public static final int members = 2131165849;
    /**
     * men (2131165850) and men_and_women (2131165851) are blank finals, while
     * men_and_women_lower_case just after them is inline at 2131165852. common_men at 2131165471
     * and the search_show_me men fields are separate entries.
     */
    public static final int men;
    public static final int men_and_women;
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
    public static final int perm_location_btn_nok = 2131165976;
    public static final int perm_location_btn_open = 2131165977;
    /**
     * perm_location_step1 to step5 hold 2131165978 to 2131165982, and perm_notification_step1 to
     * step5 hold 2131165989 to 2131165993, each one apart in step order. So stepN = step1 + (N -
     * 1); for example perm_notification_step4 = 2131165989 + 3 = 2131165992, which holds only
     * while the steps stay adjacent.
     */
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
     * Out of the run at 2131166694, and 2131166693 is not held by any field. popularity
     * (2131166049) and position_of_size (2131166050) around it stay consecutive.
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
    /**
     * premium_skip_her, premium_skip_his and premium_skip_their hold 2131166094, 2131166095 and
     * 2131166096. Choosing one by adding an offset to premium_skip_her works only while all three
     * stay adjacent and in this order.
     */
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
    public static final int recent = 2131166172;
    public static final int recent_app_pictures = 2131166173;
    public static final int recent_messages = 2131166174;
    public static final int recent_upper = 2131166175;
    public static final int recents_upper = 2131166176;
    public static final int recommended = 2131166177;
    public static final int record = 2131166178;
    public static final int register = 2131166179;
    public static final int relationship_status = 2131166180;
    public static final int release_to_cancel_recording = 2131166181;
    public static final int release_to_delete = 2131166182;
    public static final int release_to_send = 2131166183;
    public static final int release_to_send_audio = 2131166184;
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
    /**
     * The nine search_show_me fields hold 2131166251 to 2131166259 in the order everyone,
     * everyone_men, everyone_women, men, men_men, men_women, women, women_men, women_women. So
     * search_show_me_everyone + 3 * first + second matches when everyone, men and women count as
     * 0, 1 and 2: women_men = 2131166251 + 3 * 2 + 1 = 2131166258. Nothing here uses that layout,
     * and it holds only while the nine stay adjacent and in this order.
     */
    public static final int search_show_me_everyone = 2131166251;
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
    /**
     * Each time unit has separate ids for its _ago, _ago_short and _short forms, here 2131166264,
     * 2131166265 and 2131166266. Singular forms such as hour_ago (2131165702) are also fields
     * separate from plural ones such as hours_ago (2131165704).
     */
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
     * Starts the belranix block, 2131166381 to 2131166393, placed between skip (2131166380) and
     * skoutid (2131166394) rather than where belranix would sort among the b names. The ids follow
     * this position, so the block continues the run without a gap.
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
    /**
     * Blank final at 2131166397, between somebody_checked_you_out (2131166396) and someone_c
     * (2131166398). someone_c is inline, so the two differ in binding as well as in value.
     */
    public static final int someone;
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
     * step1, step2 and step3 hold 2131166411 to 2131166413 and share no values with the
     * perm_location or perm_notification step fields.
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
     * tavel_now (2131166433) and travel_now (2131166455) are two separate fields with different
     * ids. Each use must spell the name exactly as declared to get the intended value.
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
    /**
     * Last blank final, set to 2131166597 between woman_interested_in_men (2131166596) and
     * wrong_email_text (2131166598); common_women at 2131165489 is a separate entry.
     */
    public static final int women;
    /**
     * Out of the run at 2131166696, the highest string id here, and 2131166695 is not held by any
     * field. women (2131166597) and wrong_email_text (2131166598) around it keep the run
     * consecutive.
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
     * The five zoom fields run from 2131166632 to 2131166636 in the order city, country, near,
     * state, world. zoom_world ends the run, and every higher string id belongs to one of the
     * eight high out-of-run fields.
     */
    public static final int zoom_city = 2131166632;
    public static final int zoom_country = 2131166633;
    public static final int zoom_near = 2131166634;
    public static final int zoom_state = 2131166635;
    public static final int zoom_world = 2131166636;

    static {
      // Assigns the ten blank finals in declaration order, each with a literal that fills its gap
      // in the run, so any read of these ten fields runs this block first. No assignment depends
      // on another, so their order changes nothing. Removing one, or assigning a field twice,
      // fails compilation under Java's definite-assignment rules.
      askMe = 2131165279;
      common_female_c = 2131165462;
      common_kilometers_short = 2131165466;
      common_male_c = 2131165468;
      common_miles = 2131165472;
      common_miles_short = 2131165473;
      men = 2131165850;
      men_and_women = 2131165851;
      someone = 2131166397;
      women = 2131166597;
    }
  }
}
