package com.rd.yunfu.app;

public final class R {
    public static final class anim {
        public static final int popup_in = 2130968576;
        public static final int popup_out = 2130968577;
        public static final int shape = 2130968578;
        public static final int slide_in_from_bottom = 2130968579;
        public static final int slide_in_from_top = 2130968580;
        public static final int slide_out_to_bottom = 2130968581;
        public static final int slide_out_to_top = 2130968582;
        public static final int start_view_anim = 2130968583;
        public static final int timepicker_anim_enter_bottom = 2130968584;
        public static final int timepicker_anim_exit_bottom = 2130968585;

    }
    public static final class array {
        public static final int help_titles = 2131296258;
        public static final int backmoney_titles = 2131296260;
        public static final int bookrecord_titles = 2131296259;
        public static final int borrower_type = 2131296261;
        public static final int income_detail_titles=2131296256;
        public static final int trust_detail_titles=2131296257;
    }

    public static final class attr {
        public static final int aspect = 2130771970;
        public static final int barColor = 2130771974;
        public static final int barLength = 2130771982;
        public static final int barWidth = 2130771981;
        public static final int center_color = 2130772007;
        public static final int circleColor = 2130771979;
        public static final int contourColor = 2130771983;
        public static final int contourSize = 2130771984;
        public static final int delayMillis = 2130771978;
        public static final int dividerWidth = 2130771968;
        public static final int draw_out_circle = 2130771985;
        public static final int draw_rim = 2130771986;
        public static final int edge_color = 2130772008;
        public static final int item_count = 2130772006;
        public static final int position_x = 2130772009;
        public static final int position_y = 2130772010;
        public static final int ptrAdapterViewBackground = 2130772003;
        public static final int ptrAnimationStyle = 2130771999;
        public static final int ptrDrawable = 2130771993;
        public static final int ptrDrawableBottom = 2130772005;
        public static final int ptrDrawableEnd = 2130771995;
        public static final int ptrDrawableStart = 2130771994;
        public static final int ptrDrawableTop = 2130772004;
        public static final int ptrHeaderBackground = 2130771988;
        public static final int ptrHeaderSubTextColor = 2130771990;
        public static final int ptrHeaderTextAppearance = 2130771997;
        public static final int ptrHeaderTextColor = 2130771989;
        public static final int ptrListViewExtrasEnabled = 2130772001;
        public static final int ptrMode = 2130771991;
        public static final int ptrOverScroll = 2130771996;
        public static final int ptrRefreshableViewBackground = 2130771987;
        public static final int ptrRotateDrawableWhilePulling = 2130772002;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130772000;
        public static final int ptrShowIndicator = 2130771992;
        public static final int ptrSubHeaderTextAppearance = 2130771998;
        public static final int pw_radius = 2130771980;
        public static final int radius = 2130772011;
        public static final int rimColor = 2130771975;
        public static final int rimWidth = 2130771976;
        public static final int spinSpeed = 2130771977;
        public static final int text = 2130771971;
        public static final int textColor = 2130771972;
        public static final int textSize = 2130771973;
        public static final int typefaceName = 2130771969;

    }

    public static final class color {
        public static final int account_text_gray1 = 2131034302;
        public static final int aliceblue = 2131034197;
        public static final int antiquewhite = 2131034187;
        public static final int app_bg = 2131034119;
        public static final int app_button_color = 2131034121;
        public static final int app_main_style_color = 2131034112;
        public static final int aqua = 2131034282;
        public static final int aquamarine = 2131034251;
        public static final int azure = 2131034195;
        public static final int back_darkgray = 2131034154;

        public static final int background = 2131034132;
        public static final int barcolor = 2131034115;
        public static final int barcolor1 = 2131034116;
        public static final int barcolor1_text = 2131034118;
        public static final int barcolor_text = 2131034117;
        public static final int beige = 2131034192;
        public static final int bisque = 2131034167;
        public static final int black = 2131034297;
        public static final int blanchedalmond = 2131034165;
        public static final int blue = 2131034293;
        public static final int blueviolet = 2131034244;
        public static final int brown = 2131034233;
        public static final int btn_line = 2131034141;
        public static final int burlywood = 2131034205;

        public static final int cadetblue = 2131034265;

        public static final int chartreuse = 2131034252;
        public static final int chocolate = 2131034216;
        public static final int common_button_color_pressed = 2131034142;
        public static final int coral = 2131034177;
        public static final int cornflowerblue = 2131034264;
        public static final int cornsilk = 2131034161;
        public static final int crimson = 2131034208;
        public static final int cyan = 2131034283;

        public static final int darkblue = 2131034295;

        public static final int darkcyan = 2131034289;
        public static final int darkgoldenrod = 2131034224;

        public static final int darkgray = 2131034231;
        public static final int darkgreen = 2131034292;
        public static final int darkgrey = 2131034232;
        public static final int darkkhaki = 2131034221;
        public static final int darkmagenta = 2131034242;
        public static final int darkolivegreen = 2131034266;
        public static final int darkorange = 2131034176;
        public static final int darkorchid = 2131034235;
        public static final int darkred = 2131034243;
        public static final int darksalmon = 2131034202;
        public static final int darkseagreen = 2131034240;
        public static final int darkslateblue = 2131034269;
        public static final int darkslategray = 2131034275;
        public static final int darkslategrey = 2131034276;
        public static final int darkturquoise = 2131034287;
        public static final int darkviolet = 2131034237;
        public static final int deeppink = 2131034181;
        public static final int deepskyblue = 2131034288;
        public static final int dimgray = 2131034261;
        public static final int dimgrey = 2131034262;
        public static final int dodgerblue = 2131034280;
        public static final int firebrick = 2131034225;
        public static final int floralwhite = 2131034159;
        public static final int font_color_1 = 2131034123;
        public static final int font_color_2 = 2131034124;
        public static final int font_color_3 = 2131034125;
        public static final int font_color_4 = 2131034126;
        public static final int font_color_5 = 2131034127;
        public static final int font_hint_color = 2131034122;
        public static final int forestgreen = 2131034278;
        public static final int fuchsia = 2131034182;
        public static final int gainsboro = 2131034207;
        public static final int ghostwhite = 2131034189;
        public static final int gl_background = 2131034145;
        public static final int gold = 2131034171;
        public static final int goldenrod = 2131034210;
        public static final int gray = 2131034152;
        public static final int green = 2131034291;
        public static final int greenyellow = 2131034229;
        public static final int grey = 2131034247;

        public static final int honeydew = 2131034196;

        public static final int hotpink = 2131034178;
        public static final int indianred = 2131034218;
        public static final int indigo = 2131034267;
        public static final int item_bg = 2131034120;

        public static final int ivory = 2131034155;

        public static final int khaki = 2131034198;

        public static final int lavender = 2131034203;

        public static final int lavenderblush = 2131034163;
        public static final int lawngreen = 2131034253;
        public static final int lemonchiffon = 2131034160;
        public static final int lightblue = 2131034230;
        public static final int lightcoral = 2131034199;
        public static final int lightcyan = 2131034204;
        public static final int lightgoldenrodyellow = 2131034185;
        public static final int lightgray = 2131034213;
        public static final int lightgreen = 2131034239;
        public static final int lightgrey = 2131034214;
        public static final int lightpink = 2131034173;
        public static final int lightsalmon = 2131034175;

        public static final int lightseagreen = 2131034279;
        public static final int lightskyblue = 2131034245;
        public static final int lightslategray = 2131034255;
        public static final int lightslategrey = 2131034256;
        public static final int lightsteelblue = 2131034227;
        public static final int lightyellow = 2131034156;
        public static final int lime = 2131034285;
        public static final int limegreen = 2131034274;
        public static final int line = 2131034133;
        public static final int linen = 2131034186;
        public static final int listview_divide_color = 2131034144;

        public static final int login_line = 2131034143;
        public static final int magenta = 2131034183;
        public static final int maroon = 2131034250;
        public static final int mediumaquamarine = 2131034263;
        public static final int mediumblue = 2131034294;
        public static final int mediumorchid = 2131034223;
        public static final int mediumpurple = 2131034238;
        public static final int mediumseagreen = 2131034273;
        public static final int mediumslateblue = 2131034254;
        public static final int mediumspringgreen = 2131034286;

        public static final int mediumturquoise = 2131034268;

        public static final int mediumvioletred = 2131034219;
        public static final int midnightblue = 2131034281;
        public static final int mintcream = 2131034190;
        public static final int mistyrose = 2131034166;
        public static final int moccasin = 2131034168;
        public static final int navajowhite = 2131034169;
        public static final int navy = 2131034296;
        public static final int no_shiyong = 2131034150;

        public static final int oldlace = 2131034184;
        public static final int olive = 2131034248;

        public static final int olivedrab = 2131034259;
        public static final int orange = 2131034174;
        public static final int orangered = 2131034180;
        public static final int orchid = 2131034211;
        public static final int palegoldenrod = 2131034200;
        public static final int palegreen = 2131034236;
        public static final int paleturquoise = 2131034228;
        public static final int palevioletred = 2131034209;

        public static final int papayawhip = 2131034164;

        public static final int peachpuff = 2131034170;
        public static final int peru = 2131034217;
        public static final int pink = 2131034172;

        public static final int plum = 2131034206;
        public static final int powderblue = 2131034226;
        public static final int purple = 2131034249;
        public static final int red = 2131034131;

        public static final int rim_color = 2131034113;
        public static final int rim_color1 = 2131034114;

        public static final int rosybrown = 2131034222;
        public static final int round_outpad = 2131034130;
        public static final int royalblue = 2131034271;
        public static final int saddlebrown = 2131034241;
        public static final int salmon = 2131034188;
        public static final int sandybrown = 2131034194;
        public static final int seagreen = 2131034277;
        public static final int seashell = 2131034162;
        public static final int side_right_login_tv_outpad = 2131034149;
        public static final int sienna = 2131034234;
        public static final int silver = 2131034220;
        public static final int skyblue = 2131034246;

        public static final int slateblue = 2131034260;
        public static final int slategray = 2131034257;
        public static final int slategrey = 2131034258;
        public static final int snow = 2131034158;
        public static final int springgreen = 2131034284;
        public static final int steelblue = 2131034270;
        public static final int sycolor = 2131034147;
        public static final int synormal = 2131034146;
        public static final int sysuccesscolor = 2131034148;

        public static final int tab_default = 2131034128;
        public static final int tab_select = 2131034129;
        public static final int tan = 2131034215;
        public static final int teal = 2131034290;

        public static final int text_black_dark = 2131034138;

        public static final int text_black_light = 2131034139;

        public static final int text_green = 2131034135;
        public static final int text_grey = 2131034140;

        public static final int text_init = 2131034134;

        public static final int text_moneygey = 2131034299;
        public static final int text_moneyyeallw = 2131034298;
        public static final int text_rechange = 2131034300;
        public static final int text_withdaw = 2131034301;
        public static final int thistle = 2131034212;

        public static final int tomato = 2131034179;
        public static final int transparent_background = 2131034151;
        public static final int turquoise = 2131034272;
        public static final int view_background = 2131034153;

        public static final int violet = 2131034201;
        public static final int wheat = 2131034193;
        public static final int whitesmoke = 2131034191;
        public static final int wheel_timebtn_nor = 2131034303;

        public static final int wheel_timebtn_pre = 2131034304;
        public static final int white = 2131034136;

        public static final int white_dark = 2131034137;

        public static final int yellow = 2131034157;


    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
        public static final int action_bar_height = 2131099659;
        public static final int bar_top_title_width = 2131099667;
        public static final int dialog_calculate_btn_height = 2131099658;
        public static final int dialog_calculate_center = 2131099656;
        public static final int dialog_calculate_divide_height = 2131099657;
        public static final int dialog_calculate_pad = 2131099655;
        public static final int dialog_height = 2131099666;
        public static final int dialog_width = 2131099665;
        public static final int font_size = 2131099661;
        public static final int font_size_1 = 2131099662;
        public static final int header_footer_left_right_padding = 2131099653;
        public static final int header_footer_top_bottom_padding = 2131099654;
        public static final int indicator_corner_radius = 2131099651;
        public static final int indicator_internal_padding = 2131099652;
        public static final int indicator_right_padding = 2131099650;
        public static final int item_height = 2131099660;
        public static final int min_height = 2131099664;
        public static final int xt_margin_left = 2131099663;
    }

    public static final class drawable {
        public static final int about = 2130837504;
        public static final int about_bg = 2130837505;
        public static final int about_log = 2130837506;
        public static final int about_logo = 2130837507;
        public static final int add_bank = 2130837508;
        public static final int adjust_edit_bg = 2130837509;
        public static final int announcement = 2130837510;
        public static final int app = 2130837511;
        public static final int arrow_right = 2130837512;
        public static final int asset_nor = 2130837513;
        public static final int asset_pre = 2130837514;
        public static final int bank_bg = 2130837515;
        public static final int bankcard = 2130837516;
        public static final int banner = 2130837517;
        public static final int bar_back = 2130837518;
        public static final int bg_above_timepicker = 2130837519;
        public static final int bg_hb1 = 2130837520;
        public static final int bg_hb2 = 2130837521;
        public static final int bg_line_timepicker = 2130837522;
        public static final int bg_popupwindow = 2130837523;
        public static final int btn_click_normal = 2130837524;
        public static final int btn_click_press = 2130837525;
        public static final int btn_click_style = 2130837526;
        public static final int button_bg = 2130837527;
        public static final int bx = 2130837528;
        public static final int calculator = 2130837529;
        public static final int capitalresult = 2130837530;
        public static final int check_box_bg = 2130837531;
        public static final int checked = 2130837532;
        public static final int choose = 2130837533;
        public static final int choose2 = 2130837534;
        public static final int choose_not = 2130837535;
        public static final int circle01 = 2130837536;
        public static final int circle02 = 2130837537;
        public static final int circle_cornera_yuan_background = 2130837538;
        public static final int circle_cornera_yuan_white = 2130837539;
        public static final int circle_s01 = 2130837540;
        public static final int circle_s02 = 2130837541;
        public static final int circle_small01 = 2130837542;
        public static final int circle_small02 = 2130837543;
        public static final int circle_ss01 = 2130837544;
        public static final int circle_ss02 = 2130837545;
        public static final int close = 2130837546;
        public static final int countdown_view_bg = 2130837547;
        public static final int date = 2130837548;
        public static final int default_head = 2130837549;
        public static final int default_pic = 2130837550;
        public static final int default_ptr_flip = 2130837551;
        public static final int default_ptr_rotate = 2130837552;
        public static final int deposits_history = 2130837553;
        public static final int dialog_bg = 2130837554;
        public static final int dialog_bg1 = 2130837555;
        public static final int enable_button_bg = 2130837556;
        public static final int feature_point = 2130837557;
        public static final int finance_nor = 2130837558;
        public static final int finance_pre = 2130837559;
        public static final int find_nor = 2130837560;
        public static final int find_pre = 2130837561;
        public static final int guide_1 = 2130837562;
        public static final int guide_2 = 2130837563;
        public static final int guide_3 = 2130837564;
        public static final int guide_4 = 2130837565;
        public static final int hb_bian = 2130837566;
        public static final int hb_bian_hui = 2130837567;
        public static final int help = 2130837568;
        public static final int home_arrow = 2130837569;
        public static final int home_bg = 2130837570;
        public static final int home_default_head = 2130837571;
        public static final int home_logo = 2130837572;
        public static final int home_nor = 2130837573;
        public static final int home_pre = 2130837574;
        public static final int ic_launcher = 2130837575;
        public static final int icon_ = 2130837576;
        public static final int icon_complete = 2130837577;
        public static final int icon_credit = 2130837578;
        public static final int icon_failure = 2130837579;
        public static final int icon_hot = 2130837580;
        public static final int icon_insurance = 2130837581;
        public static final int icon_investment_no = 2130837582;
        public static final int icon_investment_yes = 2130837583;
        public static final int icon_licai = 2130837584;
        public static final int icon_money = 2130837585;
        public static final int icon_table_profit = 2130837586;
        public static final int icon_trust = 2130837587;
        public static final int icon_waiting = 2130837588;
        public static final int icon_weidai = 2130837589;
        public static final int icon_xianjindai = 2130837590;
        public static final int icon_xintuo = 2130837591;
        public static final int icon_zhongtou = 2130837592;
        public static final int img = 2130837593;
        public static final int indicator_arrow = 2130837594;
        public static final int indicator_bg_bottom = 2130837595;
        public static final int indicator_bg_top = 2130837596;
        public static final int loading_bar = 2130837597;
        public static final int login_button_bg = 2130837598;
        public static final int message = 2130837599;
        public static final int message_new = 2130837600;
        public static final int message_yel = 2130837601;
        public static final int minus = 2130837602;
        public static final int money = 2130837603;
        public static final int nav_downarrow = 2130837604;

        public static final int nav_downarrow2 = 2130837605;
        public static final int off = 2130837606;

        public static final int on = 2130837607;
        public static final int order = 2130837608;
        public static final int past = 2130837609;
        public static final int payback = 2130837610;
        public static final int paying = 2130837611;
        public static final int pic_hognbao = 2130837612;
        public static final int plus = 2130837613;
        public static final int progress_bar = 2130837614;
        public static final int progress_bar_bg = 2130837615;
        public static final int radio_button_off = 2130837616;
        public static final int radio_button_on = 2130837617;
        public static final int radion_button_bg = 2130837618;
        public static final int radion_button_text_color = 2130837619;
        public static final int register_succeed = 2130837620;
        public static final int reset_bg = 2130837621;
        public static final int rewards = 2130837622;
        public static final int service = 2130837623;
        public static final int shoushi_bgandroid = 2130837624;
        public static final int shoushi_bgi4 = 2130837625;
        public static final int shoushi_bgi5 = 2130837626;
        public static final int shoushi_bgi6 = 2130837627;
        public static final int shoushi_bgi6p = 2130837628;
        public static final int start_image = 2130837629;
        public static final int tag_clock = 2130837630;
        public static final int tag_di = 2130837631;
        public static final int tag_fan = 2130837632;
        public static final int tag_month = 2130837633;
        public static final int tag_risk = 2130837634;
        public static final int tag_warning = 2130837635;
        public static final int title_tag = 2130837636;
        public static final int toast = 2130837637;
        public static final int transaction_record = 2130837638;
        public static final int unable_button_bg = 2130837639;
        public static final int unchecked = 2130837640;
        public static final int used = 2130837641;
        public static final int wblc = 2130837642;
        public static final int wheel_timebtn = 2130837643;
        public static final int wheel_val = 2130837644;
        public static final int wwgs = 2130837645;
        public static final int wyxt = 2130837646;
        public static final int xtlogo = 2130837647;
        public static final int xwd = 2130837648;
        public static final int xwd01 = 2130837649;
        public static final int xwd02 = 2130837650;
        public static final int xwd03 = 2130837651;
        public static final int xwd04 = 2130837652;
        public static final int xwd05 = 2130837653;
        public static final int xwd06 = 2130837654;
        public static final int xwd07 = 2130837655;
        public static final int xwd08 = 2130837656;
        public static final int xwd09 = 2130837657;
        public static final int xyc = 2130837658;

    }

    public static final class id {
        public static final int ID_self_et = 2131165580;
        public static final int ID_self_et_ed = 2131165590;
        public static final int ID_tv = 2131165584;
        public static final int ID_tv_ed = 2131165589;
        public static final int account_datail = 2131165421;
        public static final int account_layout = 2131165496;
        public static final int account_safe_root = 2131165203;
        public static final int account_t = 2131165497;
        public static final int account_wait_tv = 2131165330;
        public static final int action_back = 2131165184;
        public static final int action_booking = 2131165187;
        public static final int action_register = 2131165185;
        public static final int action_selection = 2131165186;
        public static final int add_bank_layout = 2131165301;
        public static final int add_time_datail = 2131165417;
        public static final int all_records_list = 2131165254;
        public static final int amount_money = 2131165340;
        public static final int apr_detail = 2131165420;
        public static final int arrow1 = 2131165651;
        public static final int arrow2 = 2131165655;
        public static final int assure_info_layout = 2131165558;
        public static final int assure_list = 2131165559;
        public static final int auth_name_btn = 2131165581;
        public static final int auth_name_layout = 2131165210;
        public static final int auth_name_sumbit_btn = 2131165585;
        public static final int auth_name_value = 2131165211;
        public static final int authed_layout = 2131165586;
        public static final int b_banded_bank_name = 2131165305;
        public static final int b_banded_bank_no = 2131165306;
        public static final int banded_bank_bank = 2131165304;
        public static final int banded_mobile_layout = 2131165298;
        public static final int banding_bank_bank = 2131165307;
        public static final int bank_mobile = 2131165317;
        public static final int bank_name = 2131165308;
        public static final int bank_name_show_layout = 2131165312;
        public static final int bank_name_sub = 2131165313;
        public static final int bank_number = 2131165316;
        public static final int bank_open = 2131165311;
        public static final int bank_position = 2131165315;
        public static final int bank_submit = 2131165320;
        public static final int banknumTV = 2131165650;
        public static final int banks = 2131165303;
        public static final int banks_name_layout = 2131165302;
        public static final int banks_open_layout = 2131165309;
        public static final int bao_apr = 2131165676;
        public static final int bao_kuan_layout = 2131165398;
        public static final int bao_limit = 2131165678;
        public static final int bao_lowest = 2131165677;
        public static final int base_info_layout = 2131165555;
        public static final int base_info_list = 2131165411;
        public static final int bespeak_tv = 2131165375;
        public static final int biao_name = 2131165633;
        public static final int booking_mobile = 2131165540;
        public static final int booking_real_name = 2131165539;
        public static final int borrow_sure = 2131165328;
        public static final int borrower_cancle = 2131165326;
        public static final int both = 2131165194;
        public static final int bottom_bar_area = 2131165205;
        public static final int bottom_bar_count_time = 2131165325;
        public static final int bottom_bar_title = 2131165324;
        public static final int bt_cancle = 2131165350;
        public static final int bt_exit = 2131165384;
        public static final int bt_rechange = 2131165231;
        public static final int bt_submit = 2131165243;
        public static final int bt_sure = 2131165351;
        public static final int bt_withdrawal = 2131165232;
        public static final int btnCancel = 2131165566;
        public static final int btnSubmit = 2131165567;
        public static final int buy_money = 2131165332;
        public static final int buy_success_confirm = 2131165336;
        public static final int buy_success_id = 2131165335;
        public static final int calculator_close = 2131165337;
        public static final int calculator_id = 2131165323;
        public static final int cancel = 2131165354;
        public static final int cancle_choose = 2131165345;
        public static final int id_city = 2131165344;
        public static final int id_province = 2131165343;
        public static final int list_erea_c = 2131165348;

        public static final int list_erea_p = 2131165347;
        public static final int canlcuator_invest_time = 2131165341;
        public static final int check_legel = 2131165318;
        public static final int city_list = 2131165322;
        public static final int close = 2131165542;
        public static final int color = 2131165436;
        public static final int complete = 2131165628;
        public static final int confirm = 2131165355;
        public static final int confirm_btn = 2131165627;
        public static final int confirm_pay_btn = 2131165334;
        public static final int confirm_pwd_et = 2131165597;
        public static final int connfirm_choose = 2131165346;
        public static final int content = 2131165373;
        public static final int count = 2131165277;
        public static final int count_time_layout = 2131165674;
        public static final int countdown_view = 2131165675;
        public static final int credit_appy_tv = 2131165376;
        public static final int day = 2131165408;

        public static final int detail_4_layout = 2131165431;
        public static final int detail_tag_1 = 2131165423;
        public static final int detail_tag_2 = 2131165425;
        public static final int detail_tag_3 = 2131165429;
        public static final int detail_tag_4 = 2131165432;
        public static final int detail_tag_value_1 = 2131165424;
        public static final int detail_tag_value_2 = 2131165426;
        public static final int detail_tag_value_3 = 2131165430;
        public static final int detail_tag_value_4 = 2131165433;
        public static final int disabled = 2131165195;
        public static final int divider = 2131165499;
        public static final int edit_pasword = 2131165353;
        public static final int edit_rechange = 2131165297;
        public static final int edit_wirhdraw = 2131165269;
        public static final int exit_account = 2131165223;
        public static final int face_image = 2131165390;
        public static final int face_layout = 2131165388;
        public static final int face_view_value = 2131165209;
        public static final int find_code_et = 2131165574;
        public static final int find_phone_et = 2131165571;
        public static final int find_phone_tag = 2131165570;
        public static final int find_pwd_layout = 2131165508;
        public static final int firmly_account = 2131165449;
        public static final int firmly_apr = 2131165448;
        public static final int firmly_income_tv = 2131165374;
        public static final int firmly_limit = 2131165450;
        public static final int firmly_name = 2131165447;
        public static final int firmly_scale = 2131165451;
        public static final int first_layout = 2131165389;
        public static final int fl_inner = 2131165561;
        public static final int flip = 2131165201;
        public static final int for_pwd_tv = 2131165532;
        public static final int forget = 2131165279;
        public static final int forget_pwd_mark = 2131165531;
        public static final int forget_pwd_tv = 2131165503;
        public static final int gesture_pwd_id = 2131165218;

        public static final int get_code_layout = 2131165591;
        public static final int get_validate_tv = 2131165595;
        public static final int gridview = 2131165190;
        public static final int gu_shou_apr = 2131165632;
        public static final int gu_shou_limit = 2131165635;
        public static final int gu_shou_lowest = 2131165634;
        public static final int guide_view_guide = 2131165524;
        public static final int home_srcoll = 2131165387;
        public static final int hour = 2131165409;
        public static final int hzssmmTextView = 2131165291;
        public static final int icon = 2131165338;
        public static final int id_borrower = 2131165329;
        public static final int id_content = 2131165523;

        public static final int id_indicator = 2131165228;
        public static final int id_select_image = 2131165207;
        public static final int id_tv_loadingmsg = 2131165495;
        public static final int id_vp = 2131165229;
        public static final int imageView1 = 2131165282;
        public static final int imageView2 = 2131165283;
        public static final int imageView3 = 2131165284;
        public static final int imageView4 = 2131165285;
        public static final int imageView5 = 2131165286;
        public static final int imageView6 = 2131165287;
        public static final int imageView7 = 2131165288;
        public static final int imageView8 = 2131165289;
        public static final int imageView9 = 2131165290;
        public static final int imageview = 2131165453;
        public static final int img_handpassword = 2131165219;
        public static final int img_head = 2131165276;
        public static final int img_invest_record = 2131165361;
        public static final int img_logo = 2131165225;
        public static final int img_noticecenter_arrow = 2131165452;
        public static final int img_payment_records = 2131165363;
        public static final int img_recharge_record = 2131165369;
        public static final int img_scar = 2131165466;
        public static final int img_state = 2131165482;
        public static final int img_transaction_records = 2131165366;
        public static final int img_withdrawals_record = 2131165372;
        public static final int income_all_id = 2131165616;
        public static final int income_detail_root = 2131165415;
        public static final int income_group = 2131165615;
        public static final int income_range_0_6_id = 2131165617;
        public static final int income_range_10_14 = 2131165619;
        public static final int income_range_6_10_id = 2131165618;
        public static final int income_up_14_id = 2131165620;
        public static final int insurance_tv = 2131165379;
        public static final int invest_money = 2131165462;
        public static final int invest_name = 2131165460;
        public static final int invest_record_layout = 2131165434;
        public static final int invest_record_list = 2131165255;
        public static final int invest_time = 2131165461;
        public static final int invitation_list = 2131165240;
        public static final int invite_et = 2131165598;
        public static final int item_apr = 2131165456;
        public static final int item_class = 2131165473;
        public static final int item_limit = 2131165458;

        public static final int item_message_new = 2131165470;
        public static final int item_message_time = 2131165472;
        public static final int item_message_title = 2131165471;
        public static final int item_money = 2131165457;
        public static final int item_name = 2131165454;
        public static final int item_number = 2131165474;
        public static final int item_percent = 2131165475;
        public static final int item_scales = 2131165459;
        public static final int item_state = 2131165476;
        public static final int itemlist_area_ll = 2131165492;
        public static final int itemlist_area_tv = 2131165493;
        public static final int jk_ind_et = 2131165673;
        public static final int jk_limit_et = 2131165672;
        public static final int jk_limit_tv = 2131165671;
        public static final int jk_mobie_et = 2131165665;
        public static final int jk_mobie_tv = 2131165664;
        public static final int jk_money_et = 2131165670;
        public static final int jk_money_tv = 2131165669;
        public static final int jk_name_et = 2131165663;
        public static final int jk_name_tv = 2131165662;
        public static final int jk_type_et = 2131165668;
        public static final int jk_type_tv = 2131165667;
        public static final int layout_input = 2131165259;
        public static final int left = 2131165631;
        public static final int license_tv = 2131165319;
        public static final int limit_down_1_id = 2131165610;
        public static final int limit_group = 2131165608;
        public static final int limit_infinite_id = 2131165609;
        public static final int limit_range_1_3_id = 2131165611;
        public static final int limit_range_3_6_id = 2131165612;
        public static final int limit_range_6_12_id = 2131165613;
        public static final int limit_time_detail = 2131165422;
        public static final int limit_up_12_id = 2131165614;
        public static final int lin_bank = 2131165261;
        public static final int lin_rechange = 2131165295;
        public static final int lin_top = 2131165636;
        public static final int lin_wirhdraw = 2131165267;
        public static final int line1 = 2131165266;
        public static final int line2 = 2131165270;
        public static final int line5 = 2131165260;
        public static final int list = 2131165386;
        public static final int listView = 2131165414;
        public static final int list_View_hor = 2131165397;
        public static final int list_dialog_tv_bank = 2131165483;
        public static final int list_tips_left = 2131165489;
        public static final int list_tips_right = 2131165490;
        public static final int list_title = 2131165438;
        public static final int list_view = 2131165491;
        public static final int list_view_root = 2131165484;
        public static final int region_id = 2131165485;
        public static final int region_layout_bank = 2131165300;
        public static final int repay_list_tips = 2131165487;
        public static final int repay_money = 2131165480;
        public static final int repay_time = 2131165479;
        public static final int repay_type = 2131165481;
        public static final int text_view = 2131165478;
        public static final int tips_list_view_id = 2131165486;
        public static final int listview = 2131165402;
        public static final int ll_what = 2131165477;
        public static final int loadingImageView = 2131165494;
        public static final int loading_Image_View = 2131165551;
        public static final int what = 2131165553;
        public static final int where = 2131165554;
        public static final int who = 2131165552;
        public static final int lock_pattern = 2131165278;
        public static final int login_account = 2131165212;
        public static final int login_account_value = 2131165213;
        public static final int login_btn = 2131165504;
        public static final int login_get_validate_tv = 2131165573;
        public static final int login_get_validate_tv_tag = 2131165572;
        public static final int login_layout = 2131165507;
        public static final int login_phone_et = 2131165498;
        public static final int login_pwd_et = 2131165502;
        public static final int login_pwd_layout = 2131165214;
        public static final int login_root = 2131165506;
        public static final int login_success_layout = 2131165394;
        public static final int main_root = 2131165509;
        public static final int main_tab0 = 2131165511;
        public static final int main_tab0_iv = 2131165512;
        public static final int main_tab0_tv = 2131165513;
        public static final int main_tab1 = 2131165514;
        public static final int main_tab1_iv = 2131165515;
        public static final int main_tab1_tv = 2131165516;
        public static final int main_tab2 = 2131165517;
        public static final int main_tab2_iv = 2131165518;
        public static final int main_tab2_tv = 2131165519;
        public static final int main_tab3 = 2131165520;
        public static final int main_tab3_iv = 2131165521;
        public static final int main_tab3_tv = 2131165522;
        public static final int main_view_layout = 2131165206;
        public static final int manualOnly = 2131165196;
        public static final int mark_1 = 2131165645;
        public static final int mark_2 = 2131165647;
        public static final int mark_3 = 2131165649;
        public static final int mark_4 = 2131165653;
        public static final int mark_5 = 2131165657;
        public static final int mark_6 = 2131165659;
        public static final int message = 2131165401;
        public static final int message_icon = 2131165469;
        public static final int message_iv = 2131165391;
        public static final int message_ontent = 2131165527;
        public static final int message_time = 2131165526;
        public static final int message_title = 2131165525;
        public static final int messgae_new_iv = 2131165392;
        public static final int midd_layout = 2131165427;
        public static final int min = 2131165410;
        public static final int minus = 2131165188;
        public static final int mobile_tv = 2131165299;
        public static final int modify_log_pwd_value = 2131165215;
        public static final int modify_pay_pwd = 2131165217;
        public static final int modify_phone_id = 2131165208;
        public static final int modify_pwd_layout = 2131165224;
        public static final int month = 2131165407;
        public static final int name = 2131165275;
        public static final int name_detail = 2131165416;
        public static final int name_tv = 2131165395;
        public static final int net_finance_tv = 2131165377;
        public static final int nike = 2131165400;
        public static final int no_login_tv = 2131165393;
        public static final int old_pwd = 2131165533;
        public static final int old_pwd_layout = 2131165529;
        public static final int old_pwd_tag = 2131165530;
        public static final int operation_info_layout = 2131165556;
        public static final int operation_list = 2131165412;
        public static final int options1 = 2131165403;
        public static final int options2 = 2131165404;
        public static final int options3 = 2131165405;
        public static final int optionspicker = 2131165568;
        public static final int other = 2131165280;
        public static final int pay_money_tv = 2131165543;
        public static final int pay_pwd_btn = 2131165538;
        public static final int pay_pwd_trading = 2131165545;
        public static final int phone_et = 2131165594;
        public static final int pic_head = 2131165637;
        public static final int pic_show_back = 2131165547;
        public static final int pic_show_title = 2131165548;
        public static final int pic_show_view_page = 2131165549;
        public static final int plus = 2131165189;
        public static final int position_layout = 2131165314;
        public static final int product_detail = 2131165560;
        public static final int profit_money = 2131165342;
        public static final int profit_money_buy = 2131165333;
        public static final int province_list = 2131165321;
        public static final int pullDownFromTop = 2131165197;
        public static final int pullFromEnd = 2131165198;
        public static final int pullFromStart = 2131165199;
        public static final int pullUpFromBottom = 2131165200;
        public static final int pull_to_refresh_image = 2131165562;
        public static final int pull_to_refresh_progress = 2131165563;
        public static final int pull_to_refresh_sub_text = 2131165565;
        public static final int pull_to_refresh_text = 2131165564;
        public static final int pwd_biao_trading = 2131165544;
        public static final int pwd_layout = 2131165500;
        public static final int pwd_t = 2131165501;
        public static final int real_list = 2131165413;
        public static final int real_name_et = 2131165583;
        public static final int real_name_et_ed = 2131165588;
        public static final int real_name_tv = 2131165579;
        public static final int real_name_tv_ed = 2131165587;
        public static final int real_pic_layout = 2131165557;
        public static final int recharge_record_list = 2131165257;
        public static final int recordtop = 2131165193;
        public static final int register_btn = 2131165505;
        public static final int register_confirm = 2131165600;
        public static final int register_legal_tv = 2131165593;
        public static final int register_next_btn = 2131165599;
        public static final int register_success_layout = 2131165592;
        public static final int rel_about = 2131165383;
        public static final int rel_app = 2131165380;
        public static final int rel_apr = 2131165445;
        public static final int rel_bankcard = 2131165648;
        public static final int rel_bookrecord = 2131165227;
        public static final int rel_changehandpassword = 2131165220;
        public static final int rel_deposits = 2131165644;
        public static final int rel_help = 2131165230;
        public static final int rel_invest_record = 2131165359;
        public static final int rel_inviting = 2131165658;

        public static final int rel_invtingrecord = 2131165221;
        public static final int rel_notice = 2131165381;
        public static final int rel_order = 2131165656;
        public static final int rel_organ = 2131165442;
        public static final int rel_payment_records = 2131165256;
        public static final int rel_popw = 2131165358;
        public static final int rel_recharge_record = 2131165367;
        public static final int rel_rewards = 2131165652;
        public static final int rel_scar = 2131165465;
        public static final int rel_service = 2131165382;
        public static final int rel_tel = 2131165250;
        public static final int rel_toptime = 2131165435;
        public static final int rel_tran = 2131165253;
        public static final int rel_transaction_record = 2131165646;
        public static final int rel_transaction_records = 2131165364;
        public static final int rel_withdrawals_list = 2131165258;
        public static final int rel_withdrawals_record = 2131165370;
        public static final int resetTextView = 2131165292;
        public static final int reset_btn = 2131165626;
        public static final int reset_complete = 2131165541;
        public static final int reset_confirm_et = 2131165578;
        public static final int reset_confirm_tag = 2131165577;
        public static final int reset_pwd_et = 2131165576;
        public static final int reset_pwd_tag = 2131165575;
        public static final int rewordsTV = 2131165654;
        public static final int right_layout = 2131165428;
        public static final int rootview = 2131165385;
        public static final int rotate = 2131165202;
        public static final int scale_datail_tv = 2131165419;

        public static final int scale_detail_bar = 2131165418;

        public static final int scrollview = 2131165192;
        public static final int scrollview_xiaowei = 2131165661;
        public static final int select_album = 2131165601;
        public static final int select_camera = 2131165602;
        public static final int select_jk_type = 2131165666;
        public static final int set_pay_pwd = 2131165216;

        public static final int setting_pwd = 2131165528;
        public static final int smart_image = 2131165550;
        public static final int ssmmText = 2131165281;
        public static final int state_all_id = 2131165604;
        public static final int state_bidded_id = 2131165606;
        public static final int state_bidding_id = 2131165605;
        public static final int state_group = 2131165603;
        public static final int state_repayment_id = 2131165607;
        public static final int style_all_id = 2131165622;
        public static final int style_equal_principal_id = 2131165623;
        public static final int style_group = 2131165621;
        public static final int style_monthly_payment_id = 2131165624;
        public static final int style_once_paid_off_id = 2131165625;
        public static final int tab_bottom = 2131165510;
        public static final int tag_11 = 2131165310;
        public static final int tag_3 = 2131165455;
        public static final int text_24 = 2131165271;
        public static final int text_bank = 2131165262;
        public static final int text_crash1 = 2131165640;
        public static final int text_fee = 2131165272;
        public static final int text_invest_record = 2131165360;
        public static final int text_organ = 2131165443;
        public static final int text_payment_records = 2131165362;
        public static final int text_qq = 2131165244;
        public static final int text_rechange = 2131165296;
        public static final int text_recharge_record = 2131165368;
        public static final int text_tel = 2131165251;
        public static final int text_title = 2131165241;
        public static final int text_total_worth = 2131165638;
        public static final int text_transaction_records = 2131165365;
        public static final int text_weibo = 2131165248;
        public static final int text_weixin = 2131165246;
        public static final int text_wirhdraw = 2131165268;
        public static final int text_withdrawals_record = 2131165371;
        public static final int text_yeasterday_income = 2131165642;
        public static final int time = 2131165439;
        public static final int timepicker = 2131165569;
        public static final int title = 2131165352;

        public static final int toast_txt = 2131165629;
        public static final int top_bar = 2131165546;
        public static final int top_bar_area = 2131165204;
        public static final int tops = 2131165274;
        public static final int trad_pwd = 2131165535;
        public static final int trad_pwd_confirm_et = 2131165537;
        public static final int trad_pwd_confirm_tag = 2131165536;
        public static final int trad_pwd_tag = 2131165534;
        public static final int trading_progress = 2131165630;
        public static final int trust_tv = 2131165378;
        public static final int tvOptions = 2131165294;
        public static final int tvTime = 2131165293;
        public static final int tx_addupincom = 2131165237;
        public static final int tx_addupinvest = 2131165239;
        public static final int tx_apr = 2131165446;
        public static final int tx_balance = 2131165233;
        public static final int tx_bank = 2131165264;
        public static final int tx_bankcardnum = 2131165265;
        public static final int tx_benjin = 2131165463;
        public static final int tx_canuse = 2131165234;
        public static final int tx_crash = 2131165641;
        public static final int tx_date = 2131165441;
        public static final int tx_endearnmoney = 2131165464;
        public static final int tx_fee = 2131165273;
        public static final int tx_frozen = 2131165235;
        public static final int tx_inbidmoney = 2131165238;
        public static final int tx_invtingrecord = 2131165222;
        public static final int tx_lastmoney = 2131165440;
        public static final int tx_logintx = 2131165349;
        public static final int tx_money = 2131165263;
        public static final int tx_organ = 2131165444;
        public static final int tx_payment = 2131165356;
        public static final int tx_paymoney = 2131165357;
        public static final int tx_qq = 2131165245;
        public static final int tx_reslut = 2131165242;
        public static final int tx_scar = 2131165467;
        public static final int tx_tel = 2131165252;
        public static final int tx_todayincom = 2131165236;
        public static final int tx_toptime = 2131165437;
        public static final int tx_total = 2131165639;
        public static final int tx_version = 2131165226;
        public static final int tx_waitpay = 2131165468;
        public static final int tx_weibo = 2131165249;
        public static final int tx_weixin = 2131165247;
        public static final int tx_yeasterday_income = 2131165643;
        public static final int type_title = 2131165327;
        public static final int un_auth_layout = 2131165582;
        public static final int unit = 2131165339;
        public static final int use_money_tv = 2131165331;
        public static final int validate_code_et = 2131165596;
        public static final int vote_list_tips = 2131165488;
        public static final int webview = 2131165191;
        public static final int wenwen_gushou_layout = 2131165399;
        public static final int xiaoweidai_root = 2131165660;
        public static final int year = 2131165406;
        public static final int yeasterday = 2131165396;

    }

    public static final class layout {
        public static final int account_safe = 2130903040;
        public static final int act_about = 2130903041;
        public static final int act_bookrecord = 2130903042;
        public static final int act_help = 2130903043;
        public static final int act_myassets = 2130903044;
        public static final int act_notice = 2130903045;
        public static final int act_noticecontent = 2130903046;
        public static final int act_rechangeresult = 2130903047;
        public static final int act_service = 2130903048;
        public static final int act_transaction_records = 2130903049;
        public static final int act_webview = 2130903050;
        public static final int act_withdraw = 2130903051;
        public static final int activity_lock = 2130903052;
        public static final int activity_lock_setup = 2130903053;
        public static final int activity_main = 2130903054;
        public static final int activity_rechange = 2130903055;
        public static final int banded_mobile = 2130903056;
        public static final int banding_bank = 2130903057;
        public static final int bank_position_dialog = 2130903058;
        public static final int banks = 2130903059;
        public static final int bar_project_detail = 2130903060;
        public static final int borrower_type = 2130903061;
        public static final int buy = 2130903062;
        public static final int buy_success = 2130903063;
        public static final int calculator_dialog = 2130903064;
        public static final int citys = 2130903065;
        public static final int dialog_area = 2130903066;
        public static final int dialog_borrow_type = 2130903067;
        public static final int dialog_islogin = 2130903068;
        public static final int dialog_lock_loginpassword = 2130903069;
        public static final int dialog_pay = 2130903070;
        public static final int dialog_record = 2130903071;
        public static final int dialog_tips = 2130903072;
        public static final int finance = 2130903073;
        public static final int found = 2130903074;
        public static final int frag_listview = 2130903075;
        public static final int home_page = 2130903076;
        public static final int home_page_bar = 2130903077;
        public static final int include_listview = 2130903078;
        public static final int include_optionspicker = 2130903079;
        public static final int include_timepicker = 2130903080;
        public static final int invest_about_info = 2130903081;
        public static final int invest_detail = 2130903082;
        public static final int item_allrecord = 2130903083;
        public static final int item_bookrecord_little = 2130903084;
        public static final int item_bookrecord_noneyou = 2130903085;
        public static final int item_firmly = 2130903086;
        public static final int item_help = 2130903087;
        public static final int item_hot = 2130903088;
        public static final int item_invest = 2130903089;
        public static final int item_invest_record = 2130903090;
        public static final int item_investment = 2130903091;
        public static final int item_investment_record = 2130903092;
        public static final int item_invitation = 2130903093;
        public static final int item_inviting = 2130903094;
        public static final int item_message = 2130903095;
        public static final int item_net_finance = 2130903096;
        public static final int item_only_text = 2130903097;
        public static final int item_repay = 2130903098;
        public static final int item_withdraw_record = 2130903099;
        public static final int list_dialog_borrow = 2130903100;
        public static final int list_view_template = 2130903101;
        public static final int listitem_area = 2130903102;
        public static final int loading_dialog = 2130903103;
        public static final int login = 2130903104;
        public static final int login_main = 2130903105;
        public static final int main_tab_fragment = 2130903106;
        public static final int messsage_detail = 2130903107;
        public static final int modify_pwd = 2130903108;
        public static final int my_dialog_lock = 2130903109;
        public static final int now_booking = 2130903110;
        public static final int pay_dialog = 2130903111;
        public static final int pic_show = 2130903112;
        public static final int pic_show_image = 2130903113;
        public static final int product_detail = 2130903114;
        public static final int project_about_info = 2130903115;
        public static final int project_detail = 2130903116;
        public static final int pull_to_refresh_header_horizontal = 2130903117;
        public static final int pull_to_refresh_header_vertical = 2130903118;
        public static final int pw_options = 2130903119;
        public static final int pw_time = 2130903120;
        public static final int pwd_find = 2130903121;
        public static final int pwd_reset = 2130903122;
        public static final int real_name = 2130903123;
        public static final int real_name_authen = 2130903124;
        public static final int register = 2130903125;
        public static final int register_get_code = 2130903126;
        public static final int register_success = 2130903127;
        public static final int risk_con_frag = 2130903128;
        public static final int risk_control = 2130903129;

        public static final int select_image_dialog = 2130903130;

        public static final int selection = 2130903131;

        public static final int selection_firmly_income = 2130903132;

        public static final int setting_pwd = 2130903133;


        public static final int test = 2130903134;

        public static final int toast = 2130903135;
        public static final int trading_pwd_find = 2130903136;

        public static final int trading_success = 2130903137;
        public static final int unlogin_dialog = 2130903138;
        public static final int wenwen_gushou = 2130903139;
        public static final int worth = 2130903140;
        public static final int xiaoweidai = 2130903141;
        public static final int zhua_bao_kuan = 2130903142;

    }

    public static final class string {
        public static final int ID = 2131230737;
        public static final int ID_hint = 2131230738;
        public static final int ID_self = 2131230770;
        public static final int about = 2131230788;
        public static final int about_version = 2131230790;
        public static final int account = 2131230753;
        public static final int account_balance = 2131230930;
        public static final int account_hint = 2131230763;
        public static final int account_safe_title = 2131230901;
        public static final int action_settings = 2131230722;
        public static final int actual_pay = 2131230940;
        public static final int all_records = 2131230952;
        public static final int amount_money = 2131230853;
        public static final int app_name = 2131230720;
        public static final int assets_addupincom = 2131230880;
        public static final int assets_addupinvest = 2131230882;
        public static final int assets_balance = 2131230876;
        public static final int assets_canuse = 2131230877;
        public static final int assets_frozen = 2131230878;
        public static final int assets_inbidmoney = 2131230881;
        public static final int assets_todayincom = 2131230879;
        public static final int available_money = 2131230862;
        public static final int available_money_ = 2131230931;
        public static final int award_money = 2131230981;
        public static final int award_style = 2131230834;
        public static final int band_phone = 2131230897;
        public static final int banded_mobile_tips = 2131230902;
        public static final int banding_bank_tips = 2131230982;
        public static final int bank_card = 2131230872;
        public static final int bar_back = 2131230883;
        public static final int bar_now_booking = 2131230886;
        public static final int bar_now_invest = 2131230885;
        public static final int base_info = 2131230841;
        public static final int biao_tradding_pwd = 2131230912;
        public static final int bonus = 2131230938;
        public static final int book_record = 2131230873;
        public static final int borr_limit = 2131230856;
        public static final int borrow_money = 2131230831;
        public static final int borrow_time = 2131230832;
        public static final int buy_money = 2131230935;
        public static final int buy_money_hint = 2131230936;
        public static final int buy_number = 2131230932;
        public static final int buy_tx = 2131230917;
        public static final int calculation_profit = 2131230906;
        public static final int call_center = 2131230787;
        public static final int camera = 2131230904;
        public static final int can_invest_money = 2131230929;
        public static final int cancle = 2131230905;
        public static final int channel = 2131230983;
        public static final int complete = 2131230756;
        public static final int confirm = 2131230748;
        public static final int confirm_booking = 2131230887;
        public static final int confirm_pay = 2131230934;
        public static final int confirm_pwd = 2131230743;
        public static final int confirm_pwd_hint = 2131230762;
        public static final int crash = 2131230865;
        public static final int crash1 = 2131230866;
        public static final int credit_apply = 2131230804;
        public static final int credit_title = 2131230850;
        public static final int cumulative = 2131230860;
        public static final int cumulative_income = 2131230859;
        public static final int day_unit = 2131230777;
        public static final int end_earn_money = 2131230957;
        public static final int estimate_income = 2131230939;
        public static final int estimate_profit = 2131230857;
        public static final int exit_click_again = 2131230724;
        public static final int expect_repay_time = 2131230845;
        public static final int find_mobile_hint = 2131230733;
        public static final int firmly_income = 2131230800;
        public static final int forget_password = 2131230757;
        public static final int forget_password_title = 2131230758;
        public static final int gesture_pwd = 2131230900;
        public static final int get_validate_code = 2131230740;
        public static final int get_validate_code_hint = 2131230760;
        public static final int go_bandcard = 2131230922;
        public static final int go_paypwd = 2131230926;
        public static final int go_realname = 2131230924;
        public static final int heads_image = 2131230891;
        public static final int heart_warm = 2131230919;
        public static final int hello_world = 2131230721;
        public static final int help = 2131230789;
        public static final int hour_unit = 2131230778;
        public static final int immde_login = 2131230781;
        public static final int immdiately_auth = 2131230772;
        public static final int in_realnamepass = 2131230928;
        public static final int income_all = 2131230819;
        public static final int income_detail = 2131230838;
        public static final int income_range_0_6 = 2131230820;
        public static final int income_range_10_14 = 2131230822;
        public static final int income_range_6_10 = 2131230821;
        public static final int income_up_14 = 2131230823;
        public static final int insurance = 2131230805;
        public static final int insurance_title = 2131230851;
        public static final int invest_account_time = 2131230848;
        public static final int invest_money = 2131230849;
        public static final int invest_record = 2131230837;
        public static final int invest_success = 2131230852;
        public static final int investment_amount = 2131230861;
        public static final int invite_hint = 2131230771;
        public static final int invite_people = 2131230744;
        public static final int inviting_record = 2131230874;
        public static final int jin_e = 2131230933;
        public static final int license_bank = 2131230766;
        public static final int license_bank_title = 2131230768;
        public static final int license_register = 2131230765;
        public static final int license_register_title = 2131230767;
        public static final int limit_down_1 = 2131230813;
        public static final int limit_infinite = 2131230812;
        public static final int limit_range_1_3 = 2131230814;
        public static final int limit_range_3_6 = 2131230815;
        public static final int limit_range_6_12 = 2131230816;
        public static final int limit_time = 2131230854;
        public static final int limit_up_12 = 2131230817;
        public static final int lockpattern_error = 2131230966;
        public static final int lockpattern_recording_incorrect_too_short = 2131230965;
        public static final int lockscreen_access_pattern_cell_added = 2131230969;
        public static final int lockscreen_access_pattern_cleared = 2131230968;
        public static final int lockscreen_access_pattern_detected = 2131230970;
        public static final int lockscreen_access_pattern_start = 2131230967;
        public static final int login = 2131230755;
        public static final int login_pwd = 2131230742;
        public static final int login_pwd_hint = 2131230761;

        public static final int login_tradding_pwd = 2131230913;
        public static final int login_tx = 2131230918;
        public static final int lowest_bid = 2131230835;

        public static final int mail = 2131230795;
        public static final int main_tab_text1 = 2131230773;
        public static final int main_tab_text2 = 2131230774;
        public static final int main_tab_text3 = 2131230775;
        public static final int main_tab_text4 = 2131230776;
        public static final int micro_credit = 2131230803;
        public static final int minute_unit = 2131230779;
        public static final int mobile_number = 2131230731;
        public static final int mobile_number_hint = 2131230732;

        public static final int modify_gesture_pwd = 2131230899;
        public static final int modify_login_pwd_title = 2131230890;

        public static final int modify_pay_pwd_title = 2131230889;

        public static final int modify_phone = 2131230893;

        public static final int money_hint = 2131230909;

        public static final int money_unit = 2131230979;


        public static final int month_unit = 2131230908;
        public static final int my_bonus = 2131230863;

        public static final int myassets = 2131230875;
        public static final int net_finance = 2131230801;


        public static final int new_pwd = 2131230750;
        public static final int next = 2131230749;
        public static final int nike = 2131230892;
        public static final int no_authentic = 2131230894;
        public static final int no_bandcard = 2131230921;
        public static final int no_paypwd = 2131230925;
        public static final int no_realname = 2131230923;
        public static final int no_realnamepass = 2131230927;
        public static final int notice = 2131230786;
        public static final int old_pwd = 2131230751;
        public static final int old_pwd_hint = 2131230752;
        public static final int operation_info = 2131230842;
        public static final int out_login = 2131230920;
        public static final int password = 2131230754;
        public static final int password_hint = 2131230764;
        public static final int pay_tips = 2131230941;
        public static final int pay_tradding_pwd = 2131230911;
        public static final int pay_tradding_pwdno = 2131230915;
        public static final int payment = 2131230914;
        public static final int payment_records = 2131230954;
        public static final int percent_unit = 2131230980;
        public static final int pickerview_cancel = 2131230971;
        public static final int pickerview_day = 2131230975;
        public static final int pickerview_hours = 2131230976;
        public static final int pickerview_minutes = 2131230977;
        public static final int pickerview_month = 2131230974;
        public static final int pickerview_seconds = 2131230978;
        public static final int pickerview_submit = 2131230972;
        public static final int pickerview_year = 2131230973;
        public static final int please_login = 2131230916;

        public static final int product_estimate_profit = 2131230910;
        public static final int project_income = 2131230818;
        public static final int project_limit = 2131230811;


        public static final int project_state = 2131230806;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131230728;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131230730;
        public static final int pull_to_refresh_from_bottom_release_label = 2131230729;
        public static final int pull_to_refresh_pull_label = 2131230725;
        public static final int pull_to_refresh_refreshing_label = 2131230727;
        public static final int pull_to_refresh_release_label = 2131230726;
        public static final int real_name = 2131230735;
        public static final int real_name_authentic = 2131230896;

        public static final int real_name_hint = 2131230736;
        public static final int real_pic = 2131230843;
        public static final int rechange = 2131230868;
        public static final int rechange_money = 2131230942;
        public static final int rechange_money_hint = 2131230943;
        public static final int rechange_result = 2131230945;
        public static final int rechange_result_back = 2131230944;
        public static final int rechange_sure = 2131230951;
        public static final int recharge_record = 2131230955;
        public static final int recommend = 2131230785;
        public static final int record_apr = 2131230960;
        public static final int record_endate = 2131230962;
        public static final int record_loan = 2131230958;
        public static final int record_okpay = 2131230963;
        public static final int record_organ = 2131230959;
        public static final int record_ourmoney = 2131230961;
        public static final int record_waitpay = 2131230964;
        public static final int register_button = 2131230745;
        public static final int register_codeagain_down = 2131230741;
        public static final int register_success = 2131230747;
        public static final int register_title = 2131230734;
        public static final int repay_money = 2131230847;
        public static final int repay_style = 2131230824;
        public static final int repayment_style = 2131230833;
        public static final int repeat_pwd = 2131230783;
        public static final int reset = 2131230829;
        public static final int rmb_unit = 2131230907;
        public static final int seconds_unit = 2131230780;
        public static final int select_album = 2131230903;
        public static final int selection = 2131230884;
        public static final int service_mail = 2131230792;
        public static final int service_qq = 2131230791;
        public static final int service_tel = 2131230798;
        public static final int service_weibo = 2131230793;
        public static final int service_weixin = 2131230794;
        public static final int set_pay_pwd_hint = 2131230784;
        public static final int set_pay_pwd_title = 2131230888;
        public static final int set_pwd = 2131230782;
        public static final int setting = 2131230895;
        public static final int start_money = 2131230855;
        public static final int state_all = 2131230807;
        public static final int state_bidded = 2131230809;
        public static final int state_bidding = 2131230808;
        public static final int state_repayment = 2131230810;
        public static final int style_all = 2131230825;
        public static final int style_equal_principal = 2131230826;
        public static final int style_monthly_payment = 2131230827;
        public static final int style_once_paid_off = 2131230828;
        public static final int submit = 2131230746;
        public static final int tel = 2131230799;
        public static final int test = 2131230723;
        public static final int total_worth = 2131230864;
        public static final int trading_pwd = 2131230898;
        public static final int trading_record = 2131230871;
        public static final int transaction_records = 2131230953;
        public static final int trust = 2131230802;
        public static final int trust_detail = 2131230839;
        public static final int type = 2131230846;
        public static final int unseleced = 2131230937;
        public static final int validate_code = 2131230739;
        public static final int validate_code_hint = 2131230759;
        public static final int vote_class = 2131230836;
        public static final int vote_detail = 2131230840;
        public static final int vouch_info = 2131230844;

        public static final int weibo = 2131230796;
        public static final int weixin = 2131230797;
        public static final int withdraw_arrival = 2131230948;
        public static final int withdraw_bank = 2131230947;

        public static final int withdraw_fee = 2131230949;

        public static final int withdraw_result = 2131230946;

        public static final int withdraw_sure = 2131230950;

        public static final int withdrawal = 2131230869;
        public static final int withdrawals_record = 2131230956;

        public static final int worth = 2131230858;

        public static final int worth_list = 2131230870;
        public static final int year_income = 2131230769;
        public static final int year_rate = 2131230830;
        public static final int yeasterday_income = 2131230867;

    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int CustomDialog = 2131361796;
        public static final int CustomProgressDialog = 2131361797;
        public static final int TextStyle = 2131361798;
        public static final int dialog_theme = 2131361794;
        public static final int radio_button_style = 2131361795;
        public static final int timepopwindow_anim_style = 2131361799;

    }

    public static final class styleable {
        /**
         * These are the attributes you can use in the XML file
         * for the HorizontalListView.
         */
        public static final int[] HorizontalListView = {
                16842976, 16843049, 16843685, 2130771968
        };
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_dividerWidth = 3;
        public static final int[] LockPatternView = {
                2130771970
        };
        public static final int LockPatternView_aspect = 0;
        public static final int[] ProgressWheel = {
                2130771971, 2130771972, 2130771973, 2130771974,
                2130771975, 2130771976, 2130771977, 2130771978,
                2130771979, 2130771980, 2130771981, 2130771982,
                2130771983, 2130771984, 2130771985, 2130771986
        };
        public static final int ProgressWheel_barColor = 3;
        public static final int ProgressWheel_barLength = 11;
        public static final int ProgressWheel_barWidth = 10;
        public static final int ProgressWheel_circleColor = 8;
        public static final int ProgressWheel_contourColor = 12;
        public static final int ProgressWheel_contourSize = 13;
        public static final int ProgressWheel_delayMillis = 7;
        public static final int ProgressWheel_draw_out_circle = 14;
        public static final int ProgressWheel_draw_rim = 15;
        public static final int ProgressWheel_pw_radius = 9;
        public static final int ProgressWheel_rimColor = 4;

        public static final int ProgressWheel_rimWidth = 5;
        public static final int ProgressWheel_spinSpeed = 6;
        public static final int ProgressWheel_text = 0;
        public static final int ProgressWheel_textColor = 1;
        public static final int ProgressWheel_textSize = 2;

        public static final int[] PullToRefresh = {
                2130771987, 2130771988, 2130771989, 2130771990,
                2130771991, 2130771992, 2130771993, 2130771994,
                2130771995, 2130771996, 2130771997, 2130771998,
                2130771999, 2130772000, 2130772001, 2130772002,
                2130772003, 2130772004, 2130772005
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;

        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;

        public static final int PullToRefresh_ptrShowIndicator = 5;

        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] TypeFaceTextView = {
                2130771969
        };

        public static final int TypeFaceTextView_typefaceName = 0;
        public static final int[] ViewPagerIndicator = {
                2130772006
        };

        public static final int ViewPagerIndicator_item_count = 0;
        public static final int[] arc_back_ground = {
                2130772007, 2130772008, 2130772009, 2130772010,
                2130772011
        };
        public static final int arc_back_ground_center_color = 0;
        public static final int arc_back_ground_edge_color = 1;
        public static final int arc_back_ground_position_x = 2;
        public static final int arc_back_ground_position_y = 3;
        public static final int arc_back_ground_radius = 4;

    }
}
