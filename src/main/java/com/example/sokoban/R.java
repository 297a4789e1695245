package com.example.sokoban;

public final class R {

    public static final class color {
        public static int background_color = 2131034141;
        public static int black = 2131034146;
        public static int box_color = 2131034147;
        public static int box_on_target_color = 2131034148;
        public static int floor_color = 2131034205;
        public static int ic_launcher_background = 2131034210;
        public static int player_color = 2131034864;
        public static int purple_200 = 2131034873;
        public static int purple_500 = 2131034874;
        public static int purple_700 = 2131034875;
        public static int target_color = 2131034888;
        public static int teal_200 = 2131034889;
        public static int teal_700 = 2131034890;
        public static int wall_color = 2131034893;
        public static int white = 2131034894;

        private color() {
        }
    }

    public static final class drawable {
        public static int anniu = 2131165303;
        public static int box = 2131165306;
        public static int box_apk = 2131165307;
        public static int box_apk_foreground = 2131165308;
        public static int box_success = 2131165309;
        public static int check_icon = 2131165318;
        public static int glass = 2131165324;
        public static int ground = 2131165325;
        public static int hint_icon = 2131165326;
        public static int ic_launcher = 2131165331;
        public static int lock_icon = 2131165340;
        public static int push_down1 = 2131165412;
        public static int push_down2 = 2131165413;
        public static int push_left1 = 2131165414;
        public static int push_left2 = 2131165415;
        public static int push_right1 = 2131165416;
        public static int push_right2 = 2131165417;
        public static int push_up1 = 2131165418;
        public static int push_up2 = 2131165419;
        public static int reset_icon = 2131165420;
        public static int shouye = 2131165421;
        public static int shouyehuanyingtu = 2131165422;
        public static int target = 2131165423;
        public static int undo_icon = 2131165427;
        public static int wall = 2131165428;

        private drawable() {
        }
    }

    public static final class id {
        public static int ad_container = 2131230790;
        public static int btn_hint = 2131230819;
        public static int btn_level = 2131230820;
        public static int btn_level_select = 2131230821;
        public static int btn_reset = 2131230822;
        public static int btn_select_level = 2131230823;
        public static int btn_start_game = 2131230824;
        public static int btn_undo = 2131230825;
        public static int game_container = 2131230926;
        public static int game_view = 2131230927;
        public static int iv_background = 2131230956;
        public static int iv_game_background = 2131230957;
        public static int iv_lock = 2131230958;
        public static int iv_welcome_image = 2131230959;
        public static int rv_levels = 2131231098;
        public static int tv_game_title_cn = 2131231206;
        public static int tv_level_number = 2131231207;
        public static int tv_moves = 2131231208;
        public static int tv_title = 2131231209;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_game = 2131427356;
        public static int activity_home = 2131427357;
        public static int item_level = 2131427374;
        public static int level_select = 2131427375;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int box_apk = 2131558400;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int game_select = 2131689472;
        public static int push_box = 2131689473;
        public static int run = 2131689474;
        public static int success = 2131689475;

        private raw() {
        }
    }

    public static final class string {
        public static int ad_placeholder = 2131755035;
        public static int app_name = 2131755037;
        public static int btn_hint = 2131755045;
        public static int btn_reset = 2131755046;
        public static int btn_undo = 2131755047;
        public static int game_over = 2131755057;
        public static int game_title_cn = 2131755058;
        public static int level_completed = 2131755062;
        public static int level_format = 2131755063;
        public static int moves_format = 2131755102;
        public static int next_level = 2131755165;
        public static int title_level_select = 2131755178;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Sokoban = 2131821169;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }

    private R() {
    }
}
