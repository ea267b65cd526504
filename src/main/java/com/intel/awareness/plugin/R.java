package com.intel.awareness.plugin;

public final class R {

	public static final class style {
		public static final int top_bar_white_title = 2131296256;
		public static final int action_item_title = 2131296257;
		public static final int action_item_description = 2131296258;
		public static final int button_bottom = 2131296259;
		public static final int action_bar_theme = 2131296260;
		public static final int action_bar_style = 2131296261;
		public static final int button_bottom_theme = 2131296262;
		
		public static final int ActionButton = 2131296263;
		
		public static final int CustomActivityTheme = 2131296264;
		
		public static final int ConditionButton = 2131296265;
		
		public static final int ActivityActionBarTheme = 2131296266;
		
		public static final int text_plugin_title = 2131296267;
		
		public static final int text_plugin_description = 2131296268;
		
		public static final int Theme_Transparent= 2131296269;
	}
	public static final class string {
		public static final int app_name = 2131230720;
		
		public static final int plugin_timer = 2131230721;
		
		public static final int plugin_sms = 2131230722;
		
		public static final int plugin_battery_state = 2131230723;
		
		public static final int plugin_wallpaper = 2131230724;
		
		public static final int plugin_vibrate = 2131230725;
		
		public static final int plugin_speaker_controller = 2131230726;
		
		public static final int plugin_screen_state = 2131230727;
		
		public static final int plugin_proximity = 2131230728;
		
		public static final int plugin_activity = 2131230729;
		
		public static final int plugin_audioclassifier = 2131230730;
		
		public static final int plugin_phone_state = 2131230731;
		
		public static final int plugin_phone_controller  = 2131230732;
		
		public static final int plugin_unlocker = 2131230733;
		
		public static final int plugin_app_launcher = 2131230734;
		
		public static final int plugin_sms_sender = 2131230735;
		
		public static final int plugin_place_condition = 2131230736;
		
		public static final int plugin_place_action = 2131230737;
		
		public static final int plugin_sleeping_context_writer = 2131230738;
		
		public static final int noteselect = 2131230739;
		
		public static final int notewrite = 2131230740;
		
		public static final int set_time = 2131230741;
		
		public static final int set_vibrate = 2131230742;
		
		public static final int description_vibrate = 2131230743;
		
		public static final int type_Action_vibration = 2131230744;
		
		public static final int description_vibrate_helper = 2131230745;
		
		public static final int description_speaker_controller = 2131230746;
		
		public static final int description_speaker_controller_for_helper = 2131230747;
		
		public static final int note_speaker_controller = 2131230748;
		
		public static final int description_screen_state = 2131230749;
		
		public static final int description_screen_state_for_helper = 2131230750;
		
		public static final int note_screen_state = 2131230751;
		
		public static final int description_proximity = 2131230752;
		
		public static final int description_proximity_for_helper = 2131230753;
		
		public static final int description_activity = 2131230754;
		
		public static final int description_activity_for_helper = 2131230755;
		
		public static final int description_audioclassifier = 2131230756;
		
		public static final int description_audioclassifier_for_helper = 2131230757;
		
		public static final int note_audioclassifier = 2131230758;
		
		public static final int add_action = 2131230759;
		
		public static final int add_condition = 2131230760;
		
		public static final int cancel = 2131230761;
		
		public static final int day_sunday = 2131230762;
		
		public static final int day_monday = 2131230763;
		
		public static final int day_tuesday = 2131230764;
		
		public static final int day_wednesday = 2131230765;
		
		public static final int day_thursday= 2131230766;
		
		public static final int day_friday = 2131230767;
		
		public static final int day_saturday = 2131230768;
		
		public static final int day_not_specified = 2131230769;
		
		public static final int note_activity = 2131230770;
		
		public static final int one_bt_plugin = 2131230771;
		
		public static final int two_bt_plugin = 2131230772;
		
		public static final int three_bt_plugin = 2131230773;
		
		public static final int four_bt_plugin = 2131230774;
		
		public static final int five_bt_plugin = 2131230775;
		
		public static final int type_Action_bt = 2131230776;
		
		public static final int description_bt = 2131230777;
		
		public static final int warning_bt = 2131230778;
		
		public static final int btwarning = 2131230779;
		
		public static final int one_meetingcontextwriter = 2131230780;
		
		public static final int two_meetingcontextwriter = 2131230781;
		
		public static final int three_meetingcontextwriter = 2131230782;
		
		public static final int type_Action_meetingcontextwriter = 2131230783;
		
		public static final int description_meetingcontextwriter = 2131230784;
		
		public static final int one_meetingcontext = 2131230785;
		
		public static final int two_meetingcontext = 2131230786;
		
		public static final int three_meetingcontext = 2131230787;
		
		public static final int four_meetingcontext = 2131230788;
		
		public static final int type_Conditionmeetingcontext = 2131230789;
		
		public static final int description_meetingcontext = 2131230790;
		
		public static final int one_calendarmeeting_plugin = 2131230791;
		
		public static final int two_calendarmeeting_plugin = 2131230792;
		
		public static final int type_Action_calendarmeeting = 2131230793;
		
		public static final int description_calendarmeeting_helper = 2131230794;

		public static final int music_controller = 2131230796;
		
		public static final int one_musiccontrol_plugin = 2131230795;
		
		public static final int two_musiccontrol_plugin = 2131230797;
		
		public static final int three_musiccontrol_plugin = 2131230798;
		
		public static final int four_musiccontrol_plugin = 2131230799;
		
		public static final int five_musiccontrol_plugin = 2131230800;
		
		public static final int six_musiccontrol_plugin = 2131230801;
		
		public static final int seven_musiccontrol_plugin = 2131230802;
		
		public static final int eight_musiccontrol_plugin = 2131230803;
		
		public static final int nine_musiccontrol_plugin = 2131230804;
		
		public static final int ten_musiccontrol_plugin = 2131230805;

		public static final int UPFLICK = 2131230806;
		public static final int DOWNFLICK = 2131230807;
		public static final int LEFTFLICK = 2131230808;
		public static final int RIGHTFLICK = 2131230809;
		public static final int LEFTFLICKTWICE = 2131230810;
		public static final int RIGHTFLICKTWICE = 2131230811;

		public static final int warning = 2131230812;

		public static final int description_music_helper = 2131230813;

		public static final int type_Action_music = 2131230814;
		
		public static final int note_music = 2131230815;

		public static final int two_gesturephonecontroller_plugin = 2131230817;
		
		public static final int three_gesturephonecontroller_plugin = 2131230818;
		
		public static final int one_gesturephonecontroller_plugin = 2131230816;
		
		public static final int one_phonenumbermodifier_plugin = 2131230819;
		
		public static final int two_phonenumbermodifier_plugin = 2131230820;
		
		public static final int three_phonenumbermodifier_plugin = 2131230821;
		
		public static final int one_wifi_plugin = 2131230822;
		
		public static final int two_wifi_plugin = 2131230823;
		
		public static final int three_wifi_plugin = 2131230824;
		
		public static final int four_wifi_plugin = 2131230825;
		
		public static final int five_wifi_plugin = 2131230826;
		
		public static final int hint = 2131230827;
		
		public static final int type_Action_wifi = 2131230828;
		
		public static final int description_wifi = 2131230829;
		
		public static final int one_gesture_plugin = 2131230830;
		
		public static final int two_gesture_plugin = 2131230831;
		
		public static final int GESTURE_TYPE_NONE_DISPLAYNAME = 2131230832;
		
		public static final int GESTURE_TYPE_LEFTFLICK_DISPLAYNAME = 2131230833;
		
		public static final int GESTURE_TYPE_RIGHTFLICK_DISPLAYNAME = 2131230834;
		
		public static final int GESTURE_TYPE_UPFLICK_DISPLAYNAME = 2131230835;
		
		public static final int GESTURE_TYPE_DOWNFLICK_DISPLAYNAME = 2131230836;
		
		public static final int GESTURE_TYPE_LEFTFLICKTWICE_DISPLAYNAME = 2131230837;
		
		public static final int GESTURE_TYPE_RIGHTFLICKTWICE_DISPLAYNAME = 2131230838;
		
		public static final int description_gesture_helper = 2131230839;
		
		public static final int type_Action_gesture = 2131230840;
		
		public static final int Level = 2131230841;
		
		public static final int LevelTitle = 2131230842;
		
		public static final int LevelPFive = 2131230843;
		
		public static final int LevelPFour = 2131230844;
		
		public static final int LevelPThree = 2131230845;
		
		public static final int LevelPTwo = 2131230846;
		
		public static final int LevelPOne = 2131230847;
		
		public static final int LevelZero = 2131230848;
		
		public static final int LevelNOne = 2131230849;
		
		public static final int LevelNTwo = 2131230850;
		
		public static final int LevelNThree = 2131230851;
		
		public static final int LevelNFour = 2131230852;
		
		public static final int LevelNFive = 2131230853;
		
		public static final int CurrentLevel = 2131230854;
		
		public static final int Leveldefaultvalue = 2131230855;
		
		public static final int one_state_terminal_plugin = 2131230856;
		
		public static final int two_state_terminal_plugin = 2131230857;
		
		public static final int TERMINAL_STATE_TYPE_FACEUP_DISPLAYNAME = 2131230858;
		
		public static final int TERMINAL_STATE_TYPE_FACEDOWN_DISPLAYNAME = 2131230859;
		
		public static final int TERMINAL_STATE_TYPE_PORTRAITUP_DISPLAYNAME = 2131230860;
		
		public static final int TERMINAL_STATE_TYPE_PORTRAITDOWN_DISPLAYNAME = 2131230861;
		
		public static final int TERMINAL_STATE_TYPE_LANDSCAPEUP_DISPLAYNAME = 2131230862;
		
		public static final int TERMINAL_STATE_TYPE_LANDSCAPEDOWN_DISPLAYNAME = 2131230863;
		
		public static final int description_terminal_state_helper = 2131230864;
		
		public static final int type_Action_terminal_state = 2131230865;
		
		public static final int one_terminal_plugin = 2131230866;
		
		public static final int two_terminal_plugin = 2131230867;
		
		public static final int TERMINAL_TYPE_FACEUP_DISPLAYNAME = 2131230868;
		
		public static final int TERMINAL_TYPE_FACEDOWN_DISPLAYNAME = 2131230869;
		
		public static final int TERMINAL_TYPE_PORTRAITUP_DISPLAYNAME = 2131230870;
		
		public static final int TERMINAL_TYPE_PORTRAITDOWN_DISPLAYNAME = 2131230871;
		
		public static final int TERMINAL_TYPE_LANDSCAPEUP_DISPLAYNAME = 2131230872;
		
		public static final int TERMINAL_TYPE_LANDSCAPEDOWN_DISPLAYNAME = 2131230873;
		
		public static final int description_terminal_helper = 2131230874;
		
		public static final int type_Action_terminal = 2131230875;
		
		public static final int plugin_airplane_mode = 2131230876;
		
		public static final int airplane_mode_description = 2131230877;
		
		public static final int airplane_mode_description_for_helper = 2131230878;
		
		public static final int note_airplane_mode = 2131230879;
		
		public static final int select_action = 2131230880;
		
		public static final int text_item_airplane_plugin = 2131230881;
		
		public static final int text_item_airplane_on = 2131230882;
		
		public static final int text_item_airplane_off = 2131230883;
		
		public static final int text_item_speakercontroller_on = 2131230884;
		
		public static final int text_item_speakercontroller_off = 2131230885;
		
		public static final int text_item_speakercontroller_auto = 2131230886;
		
		public static final int text_item_screenstate_on = 2131230887;
		
		public static final int text_item_screenstate_off = 2131230888;
		
		public static final int text_item_proximity_far = 2131230889;
		
		public static final int text_item_proximity_near = 2131230891;
		
		public static final int note_proximity = 2131230890;
		
		public static final int label_add_action= 2131230892;
		
		public static final int label_cancel_action= 2131230893;
		
		public static final int menu_wallpaper= 2131230894;
		
		public static final int description_wallpaper_for_helper = 2131230895;
		
		public static final int plugin_power_connect= 2131230896;
		
		public static final int select_condition= 2131230897;
		
		public static final int power_connect_description = 2131230898;
		
		public static final int text_item_powerconnect_plugin= 2131230899;
		
		public static final int text_item_power_connect = 2131230900;
		
		public static final int text_item_power_disconnect = 2131230901;
		
		public static final int label_add_condition = 2131230902;
		
		public static final int type_Action_power = 2131230903;
		
		public static final int description_power_helper = 2131230904;
		
		public static final int description_battery_status = 2131230905;
		
		public static final int battery_status_below = 2131230906;
		
		public static final int battery_status_between = 2131230907;
		
		public static final int battery_status_above = 2131230908;
		
		public static final int description_battery_helper = 2131230909;
		
		public static final int type_Action_battery = 2131230910;
		
		public static final int description_timer_plugin = 2131230911;
		
		public static final int description_timer_plugin_for_helper = 2131230912;
		
		public static final int note_timer = 2131230913;
		
		public static final int repeat_timer_plugin = 2131230914;
		
		public static final int specificdy_timer_plugin = 2131230915;
		
		public static final int plugin_tts = 2131230916;
		
		public static final int description_tts = 2131230917;
		
		public static final int get_text_content = 2131230918;
		
		public static final int text_content = 2131230919;
		
		public static final int text_content_presentation = 2131230920;
		
		public static final int msg_text_content = 2131230921;
		
		public static final int type_Action_TTS = 2131230922;
		
		public static final int description_tts_helper = 2131230923;
		
		public static final int plugin_silent_mode = 2131230924;
		
		public static final int plugin_silent_mode_content = 2131230925;
		
		public static final int silent_mode_description = 2131230926;
		
		public static final int description_silent_mode_for_helper = 2131230927;
		
		public static final int plugin_notification_reminder = 2131230928;
		
		public static final int description_notification_reminder = 2131230929;
		
		public static final int reminder_name = 2131230930;
		
		public static final int reminder_content = 2131230931;
		
		public static final int description_notification_reminder_for_helper = 2131230939;
		
		public static final int note_notification_reminder = 2131230940;
		
		public static final int plugin_ringer_alert = 2131230941;
		
		public static final int description_ringer_alert = 2131230942;
		
		public static final int description_ringer_alert_for_helper = 2131230943;
		
		public static final int note_ringer_alert = 2131230944;
		
		public static final int ringer_mode = 2131230945;
		
		public static final int ringer_mode_title = 2131230946;
		
		public static final int title_ringer_mode_dialog = 2131230953;
		
		public static final int ringer_mode_state = 2131230947;
		
		public static final int vibrate_and_ring = 2131230948;
		
		public static final int volumes = 2131230949;
		
		public static final int ringtone_notification = 2131230950;
		
		public static final int alarm = 2131230952;
		
		public static final int media = 2131230951;
		
		public static final int title_vibrate_dialog = 2131230938;
		
		public static final int reminder_name_hint = 2131230932;
		
		public static final int reminder_preference_vibrate = 2131230933;
		
		public static final int reminder_preference_ringer = 2131230934;
		
		public static final int reminder_preference_ringer_default = 2131230935;
		
		public static final int reminder_preference_popup_noti = 2131230936;
		
		public static final int reminder_preference_popup_noti_hint = 2131230937;
		
		public static final int title_activity_plugin_helper = 2131231024;
		
		public static final int menu_helper = 2131231023;
		
		public static final int shadow = 2131231022;
		
		public static final int sms_from_label = 2131230954;
		
		public static final int description_sms = 2131230955;
		
		/**Contacts selector*/
		public static final int contacts_hint = 2131230956;
		
		public static final int keywords_hint = 2131230958;
		
		public static final int contacts_select_ok = 2131230959;
		
		public static final int contacts_select_cancel = 2131230960;
		
		public static final int image_button_description= 2131230961;

		public static final int sms_key_words_label = 2131230957;
		
		public static final int sms_helper_description= 2131230962;
		
		public static final int sms_helper_note= 2131230963;
		
		public static final int sms_options_label = 2131230964;
		
		public static final int phone_state_title = 2131230965;
		
		public static final int phone_state_description = 2131230966;
		
		public static final int phone_state_ringing_title = 2131230967;
		
		public static final int phone_state_ringing_description = 2131230968;
		
		public static final int phone_state_idle_title = 2131230969;
		
		public static final int phone_state_idle_description = 2131230970;

		public static final int phone_state_offhook_title = 2131230971;
		
		public static final int phone_state_offhook_description = 2131230972;
		
		public static final int incoming_call_options_label = 2131230973;
		
		public static final int incoming_call_contacts_label = 2131230974;
		
		public static final int incoming_call_contacts_icon = 2131230975;
		
		public static final int incoming_call_contacts_hint = 2131230976;
		
		/**Phone State Plugin*/
		public static final int phone_state_helper_description = 2131230977;
		
		public static final int phone_state_helper_note = 2131230978;
		
		public static final int phone_controller_description = 2131230979;
		
		public static final int phone_controller_hungup_title = 2131230980;
		
		public static final int phone_controller_hungup_description = 2131230981;
		
		public static final int phone_controller_mute_title = 2131230982;
		
		public static final int phone_controller_mute_description = 2131230983;
		
		public static final int phone_controller_answer_title = 2131230984;
		
		public static final int phone_controller_answer_description = 2131230985;
		
		public static final int phone_controller_helper_description = 2131230986;
		
		public static final int unlocker_description = 2131230987;
		
		public static final int unlocker_vibration_option_label = 2131230988;
		
		public static final int unlocker_helper_description = 2131230989;
		
		public static final int app_launcher_description = 2131230990;
		
		public static final int app_launcher_helper_description = 2131230992;
		
		public static final int app_launcher_apps_icon = 2131230991;
		
		public static final int app_launcher_disable_kg = 2131230993;
		
		public static final int sms_sender_description = 2131230994;
		public static final int sms_sender_specific_number_label = 2131230995;
		public static final int sms_sender_specific_number_hint = 2131230996;
		public static final int sms_sender_check_box_label = 2131230997;
		public static final int sms_sender_message_label = 2131230998;
		public static final int sms_sender_message_hint = 2131230999;
		public static final int sms_sender_helper_description = 2131231000;
		public static final int contact_content = 2131231001;
		public static final int remove_contact = 2131231002;
		public static final int time_period = 2131231014;
		public static final int note_time_period = 2131231006;
		public static final int plugin_time_period = 2131231003;
		public static final int from = 2131231007;
		public static final int description_time_period = 2131231004;
		public static final int description_time_period_for_helper = 2131231005;
		
		/**weak up time */
		public static final int weakuptime = 2131231013;
		
		public static final int prepareforbed = 2131231012;
		public static final int place_condition_description = 2131231011;
		public static final int place_condition_description_for_helper = 2131231015;
		public static final int place_action_description = 2131231009;
		public static final int place_action_description_helper = 2131231010;
		public static final int note_place_condition = 2131231016;
		public static final int note_place_action = 2131231017;
		public static final int to = 2131231008;
		
		public static final int medium_text = 2131231020;
		public static final int ok = 2131231019;
		public static final int always = 2131231021;
		public static final int battery_state = 2131231018;
		public static final int sleeping_context_writer_description = 2131231028;
		public static final int sleeping_context_writer_description_helper = 2131231029;
        public static final int helper = 2131231027;
        
        public static final int type_Condition = 2131231026;
        public static final int type_Action = 2131231025;
        public static final int sleeping_context_description = 2131231030;
        public static final int sleeping_context_description_for_helper = 2131231031;
        public static final int note_sleeping_context_writer = 2131231032;
        public static final int sleeping_condition_description = 2131231033;
        public static final int sleeping_context_condition_description_for_helper = 2131231034;
        public static final int sleeping_context_condition_description = 2131231035;
        public static final int plugin_sleeping_context_condition = 2131231036;
        public static final int note_sleeping_context_condition = 2131231037;
        public static final int text_item_sleeping = 2131231038;
        public static final int text_item_waking = 2131231039;
        public static final int plugin_foregroundactivity = 2131231040;
        public static final int description_foregroundactivity = 2131231041;
        public static final int description_foregroundactivity_for_helper = 2131231042;
        public static final int note_foregroundactivity = 2131231043;
	}
	public static final class array {
		
		public static final int battery_status_filter_type = 2131034112;

		public static final int weekdays = 2131034113;
		
		public static final int flick = 2131034114;

		public static final int select_dialog_items_vibrate_state = 2131034115;
		
		public static final int silent_mode_entries = 2131034116;
		
		/**Contacts selector*/
		public static final int contacts_selection_options_array = 2131034117;
		public static final int choose_always_on  = 2131034118;
			
	}
	
	public static final class menu {
		
		public static final int menu_context = 2131361792;
		
		public static final int menu_plguin_wallpaper = 2131361793;
		
		public static final int menu_plugin_helper = 2131361794;

	}


	public static final class styleable {

		// gallery attr
		public static final int[] wallpaper_plugin_gallery1 = {
			android.R.attr.galleryItemBackground
		};
		public static final int wallpaper_plugin_gallery1_android_galleryItemBackground = 0;

	}
	
	public static final class dimen {

		public static final int grey_text_size = 2131165184;

	}
	
	
	public static final class color {
		
		public static final int title_white = 2131099648;
		
		public static final int title_black = 2131099649;
		
		public static final int text_grey = 2131099650;
	
		public static final int pop_down_color = 2131099651;
		
		public static final int none_pop_down_color = 2131099652;
		
		public static final int selector_button_action_bar_font = 2131099653;
		

	}
	
	public static final class drawable {
		public static final int ic_flicker_up_flick = 2130837600;
		public static final int ic_connection_bt = 2130837590;
		public static final int ic_flicker_left_flick = 2130837596;
		public static final int ic_flicker_left_flick_twice = 2130837597;
		public static final int ic_flicker_right_flick = 2130837598;
		public static final int ic_flicker_right_flick_twice = 2130837599;
		public static final int ic_condition_meeting_mode = 2130837581;

		public static final int spinner_default_holo_light = 2130837675;
		public static final int spinner_pressed_holo_light = 2130837676;

		public static final int ic_flicker_down_flick = 2130837595;
		public static final int ic_action_connection = 2130837542;

		public static final int ic_plugin_error = 2130837622;

		public static final int ic_contact = 2130837594;

		public static final int ic_power_state = 2130837624;

		public static final int ic_action_ringer_alert = 2130837551;

		public static final int ic_ringer_ringtone = 2130837627;
		public static final int ic_ringer_ringtone_alarm = 2130837628;
		public static final int ic_ringer_ringtone_media = 2130837629;

		public static final int ic_terminal_face_up = 2130837648;

		public static final int wallpaper_despair = 2130837680;

		public static final int ic_seek_bar_pressed = 2130837633;
		public static final int ic_timer = 2130837660;
		public static final int ic_seek_bar_normal = 2130837632;
		public static final int ic_screen_state_on = 2130837631;

		public static final int bt_action_bar_left_normal = 2130837520;
		public static final int bt_normal = 2130837528;
		public static final int ic_action_meeting_wirter = 2130837545;
		public static final int wallpaper_cloud = 2130837678;

		public static final int ic_menu_wallpaper = 2130837605;
		public static final int ic_screen_state_off = 2130837630;

		public static final int btn_radio_off_pressed_holo_light = 2130837532;
		public static final int ic_action_vibrate = 2130837557;

		public static final int wallpaper_canyon = 2130837677;

		public static final int ic_meeting_meeting = 2130837603;

		public static final int selector_button_action_bar_left = 2130837670;
		public static final int selector_button_action_bar_right = 2130837671;

		public static final int ic_phone_controller_ringtone = 2130837617;

		public static final int ic_meeting_free = 2130837602;

		public static final int bt_pressed = 2130837529;

		public static final int btn_radio = 2130837530;

		public static final int bt_action_left = 2130837524;

		public static final int ic_music_controller_next = 2130837610;

		public static final int btn_radio_on_holo_light = 2130837533;

		public static final int wallpaper_desert = 2130837679;

		public static final int ic_music_controller_play_pasue = 2130837611;

		public static final int wallpaper_field = 2130837681;

		public static final int shadow_action_bar = 2130837673;

		public static final int ic_music_controller_previous = 2130837612;

		public static final int btn_radio_on_pressed_holo_light = 2130837534;

		public static final int ic_more_arrow = 2130837606;

		public static final int ic_condition_proximity = 2130837583;

		public static final int ic_action_airplane_monde_on = 2130837540;

		public static final int ic_music_controller_bg_flicker_normal = 2130837609;

		public static final int ic_airplane_mode = 2130837566;

		public static final int ic_action_phone_controller = 2130837547;

		public static final int ic_activity_running = 2130837562;
		public static final int ic_music_controller_bg_control_button = 2130837608;

		public static final int ic_item_more_details = 2130837601;

		public static final int ic_activity_incar = 2130837560;
		public static final int btn_radio_off_holo_light = 2130837531;

		public static final int ic_phone_controller_hungup = 2130837615;

		public static final int ic_action_phone_controller_2 = 2130837548;

		public static final int ic_action_speaker_controller = 2130837555;

		public static final int bt_action_bar_right_normal = 2130837522;

		public static final int ic_sleep = 2130837638;
		public static final int ic_music_controller_arrow = 2130837607;

		public static final int selector_thumb_seekbar = 2130837672;

		public static final int ic_action_silent_mode = 2130837553;

		public static final int ic_activity_sedentary = 2130837564;

		public static final int ic_phone_controller_answer = 2130837614;

		public static final int ic_sleep_waking = 2130837640;
		public static final int ic_status_battery_none = 2130837646;

		public static final int bg_activity_list = 2130837508;
		public static final int ic_activity_runnning = 2130837563;

		public static final int ic_action_sleeping_wirter = 2130837554;

		public static final int bt_more_pressed = 2130837527;

		public static final int ic_noti_reminder = 2130837613;

		public static final int bt_action_bar_right_pressed = 2130837523;

		public static final int bt_more_normal = 2130837526;

		public static final int ic_connection_phone = 2130837592;

		public static final int ic_action_app_launcher = 2130837541;

		public static final int ic_condition_sleeping_mode = 2130837586;

		public static final int bt_action_bar_left_pressed = 2130837521;
		public static final int ic_time_period = 2130837659;

		public static final int ic_action_reminder = 2130837550;

		public static final int ic_activity_walking = 2130837565;

		public static final int ic_action_widget = 2130837558;

		public static final int ic_condition_battery_status = 2130837575;

		public static final int ic_power_connect = 2130837623;

		public static final int ic_condition_scener = 2130837584;

		public static final int ic_action_connection_wifi = 2130837544;

		public static final int bt_action_right = 2130837525;

		public static final int selector_bg_action_item = 2130837669;

		public static final int bg_action_item_normal = 2130837504;
		public static final int bg_action_item_pressed = 2130837505;
		public static final int bg_activity_item_normal = 2130837506;
		public static final int bg_activity_item_pressed = 2130837507;
		public static final int bg_arciton_bar_action_plugin = 2130837509;
		public static final int bg_arciton_bar_condition_plugin = 2130837510;
		public static final int bg_audioclassifier_list = 2130837511;
		public static final int bg_button = 2130837512;
		public static final int bg_foregroundactivity_list = 2130837513;
		public static final int bg_helper_panel = 2130837514;
		public static final int bg_item = 2130837515;
		public static final int bg_plugin_item = 2130837516;
		public static final int bg_recipients = 2130837517;
		public static final int bg_secondary_title = 2130837518;
		public static final int bg_text_edit_spinnerstyle = 2130837519;
		public static final int button_action_bar_left_normal = 2130837535;
		public static final int button_action_bar_left_pressed = 2130837536;
		public static final int button_action_bar_right_normal = 2130837537;
		public static final int button_action_bar_right_pressed = 2130837538;
		public static final int ic_action_airplane_monde_off = 2130837539;
		public static final int ic_action_connection_bt = 2130837543;
		public static final int ic_action_music_controller = 2130837546;
		public static final int ic_action_phone_number_input = 2130837549;
		public static final int ic_action_send_sms = 2130837552;
		public static final int ic_action_unlocker = 2130837556;
		public static final int ic_activity_biking = 2130837559;
		public static final int ic_activity_intrain = 2130837561;
		public static final int ic_audioclassifier_crowd = 2130837567;
		public static final int ic_audioclassifier_female = 2130837568;
		public static final int ic_audioclassifier_male = 2130837569;
		public static final int ic_audioclassifier_mechanical = 2130837570;
		public static final int ic_audioclassifier_motion = 2130837571;
		public static final int ic_audioclassifier_music = 2130837572;
		public static final int ic_condition_activity = 2130837573;
		public static final int ic_condition_audioclassifier = 2130837574;
		public static final int ic_condition_calendar_meeting = 2130837576;
		public static final int ic_condition_charger_off = 2130837577;
		public static final int ic_condition_charger_on = 2130837578;
		public static final int ic_condition_foregroundactivity = 2130837579;
		public static final int ic_condition_gesture_flicker = 2130837580;
		public static final int ic_condition_phone_state = 2130837582;
		public static final int ic_condition_screen_state = 2130837585;
		public static final int ic_condition_terminal = 2130837587;
		public static final int ic_condition_terminal_movement = 2130837588;
		public static final int ic_condition_timer = 2130837589;
		public static final int ic_connection_hw_device = 2130837591;
		public static final int ic_connection_wifi = 2130837593;
		public static final int ic_menu_help = 2130837604;
		public static final int ic_phone_controller_mute = 2130837616;
		public static final int ic_phone_state_idle = 2130837618;
		public static final int ic_phone_state_offhook = 2130837619;
		public static final int ic_phone_state_ringing = 2130837620;
		public static final int ic_plugin = 2130837621;
		public static final int ic_proximity_far = 2130837625;
		public static final int ic_proximity_near = 2130837626;
		public static final int ic_separater_h = 2130837634;
		public static final int ic_silent_mode_normal = 2130837635;
		public static final int ic_silent_mode_silent = 2130837636;
		public static final int ic_silent_mode_vibrate = 2130837637;
		public static final int ic_sleep_sleeping = 2130837639;
		public static final int ic_sms = 2130837641;
		public static final int ic_speaker_auto = 2130837642;
		public static final int ic_speaker_off = 2130837643;
		public static final int ic_speaker_on = 2130837644;
		public static final int ic_status_battery_full = 2130837645;
		public static final int ic_terminal_face_down = 2130837647;
		public static final int ic_terminal_landscape_down = 2130837649;
		public static final int ic_terminal_landscape_up = 2130837650;
		public static final int ic_terminal_portrait_down = 2130837651;
		public static final int ic_terminal_portrait_up = 2130837652;
		public static final int ic_terminal_turn_face_down = 2130837653;
		public static final int ic_terminal_turn_face_up = 2130837654;
		public static final int ic_terminal_turn_landscape_down = 2130837655;
		public static final int ic_terminal_turn_landscape_up = 2130837656;
		public static final int ic_terminal_turn_portrait_down = 2130837657;
		public static final int ic_terminal_turn_portrait_up = 2130837658;
		public static final int ic_tts = 2130837661;
		public static final int ic_wallpaper = 2130837662;
		public static final int ic_weak_up = 2130837663;
		public static final int item_background = 2130837664;
		public static final int item_bg_normal = 2130837665;
		public static final int item_bg_pressed = 2130837666;
		public static final int selector_action_bar_left = 2130837667;
		public static final int selector_action_bar_right = 2130837668;
		public static final int sms_contacts_imagebutton = 2130837674;

	}
	
	public final static class id {
		public static final int bt_button = 2131427428;
		
		public static final int text_content = 2131427437;

		public static final int activity_icon = 2131427328;

		public static final int activity_name = 2131427329;

		public static final int rightflicktwice_icon = 2131427385;

		public static final int plugin_item = 2131427344;
		
		public static final int plugin_airplane_mode_title = 2131427346;
		
		public static final int bt_OK = 2131427440;
		
		public static final int add_action_airplane = 2131427357;
		
		public static final int cancel_action_airplane = 2131427358;
		
		public static final int airplane_mode_icon = 2131427345;
		
		public static final int ll_button_airplane = 2131427356;
		
		public static final int rl_item_airplane_on = 2131427348;
		
		public static final int rl_item_airplane_off= 2131427352;
		
		public static final int icon_airplane_on= 2131427349;
		
		public static final int im_airplane_on = 2131427350;
		
		public static final int rb_airplane_on = 2131427351;
		
		public static final int icon_airplane_off = 2131427353;
		
		public static final int im_airplane_off = 2131427354;
		
		public static final int rb_airplane_off = 2131427355;
		
		public static final int plugin_airplane_mode_content = 2131427347;

		public static final int name = 2131427340;

		public static final int txt_foregroundactivity_title =2131427447;

		public static final int type = 2131427341;

		public static final int description = 2131427342;

		public static final int note = 2131427343;

		/** Activity
		 * plugin*/
		public static final int activity_list = 2131427336;
		
		public static final int add_action = 2131427337;

		public static final int cancel = 2131427338;

		public static final int bg_helper = 2131427339;

		public static final int txt_activity_title = 2131427334;
		
		public static final int txt_activity_description = 2131427335;

		public static final int ic_activity = 2131427332;

		public static final int activity_bar = 2131427331;

		public static final int activity_title = 2131427333;

		/**Silent Mode
		 * plugin*/
		public static final int txtv_name = 2131427536;
		
		public static final int list_silent_mode = 2131427599;
		
		public static final int audioclssifier_title = 2131427402;
		
		public static final int audioclassifier_list = 2131427405;
		public static final int battery_state_icon = 2131427406;
		public static final int ringer_mode_state = 2131427426;

		public static final int ringer_mode = 2131427574;
		public static final int ringer_section = 2131427576;
		public static final int alarm_section = 2131427584;
		public static final int media_volume_seekbar = 2131427583;
		public static final int alarm_description_text = 2131427585;
		public static final int alarm_volume_icon = 2131427586;
		public static final int media_description_text = 2131427581;
		public static final int ringer_volume_seekbar = 2131427579;
		public static final int vibate_and_ring = 2131427575;

		public static final int timePicker = 2131427648;

		public static final int contacts_imageButton = 2131427451;

		public static final int linearLayout_tp = 2131427653;
		
		/**audio classifier
		 * list item*/ 
		public static final int audioclassifier_bar = 2131427400;
		
		public static final int audioclassifier_icon = 2131427397;
		
		public static final int audioclassifier_name = 2131427398;
		
		public static final int audioclassifier_checkbox = 2131427399;
		
		public static final int txt_audioclassifier_title = 2131427403;
		
		
		public static final int txt_audioclassifier_description = 2131427404;

		public static final int btn_ok = 2131427649;

		public static final int btn_cancle = 2131427650;
		
		public static final int media_volume_icon = 2131427582;
		
		public static final int bt_list = 2131427427;
		
		public static final int editTextFrom = 2131427654;
		public static final int editTextTo = 2131427655;
		public static final int rlly_repeat_timer_plugin_tp = 2131427656;

		public static final int rb_freetime = 2131427480;

		public static final int control_play_pause_T = 2131427485;
		public static final int control_previous = 2131427491;

		public static final int rl_item_meeting = 2131427471;
		public static final int txtv_battery_state = 2131427411;
		public static final int menu_wallpaper = 2131427712;

		public static final int switch_icon = 2131427424;
		public static final int et_noti_reminder_content = 2131427499;
		public static final int txt_foregroundactivity_description = 2131427448;

		public static final int txtv_specific_days = 2131427675;

		public static final int bluetooth_icon = 2131427418;
		public static final int bluetooth_checkbox = 2131427420;
		public static final int bt_Cancel = 2131427439;

		public static final int linearLayout1 = 2131427414;

		public static final int foregroundactivity_bar = 2131427444;

		public static final int txt_calendar_description = 2131427434;
		public static final int txt_calendar_title = 2131427433;

		public static final int bt_connection = 2131427425;
		public static final int rl_item_sleeping = 2131427600;

		public static final int txt_set_vibrate = 2131427692;

		public static final int txt_musiccontrol_description = 2131427465;
		public static final int item_ringtone = 2131427507;
		public static final int control_next_T = 2131427489;

		public static final int rightflick_icon = 2131427375;

		public static final int switch1 = 2131427423;

		public static final int item_ringtone_state = 2131427508;

		public static final int item_popup_state = 2131427511;

		public static final int ic_foregroundactivity = 2131427445;

		public static final int et_text_content_tts = 2131427686;

		public static final int ll_button_proximity = 2131427570;
		public static final int ic_rightflick = 2131427376;
		public static final int txt_action_description_tts = 2131427681;
		
		public static final int rl_item_proximity_far= 2131427564;
		
		public static final int rl_item_proximity_near = 2131427559;
		
		public static final int rb_proximity_far = 2131427568;
		
		public static final int rb_proximity_near = 2131427563;
		
		public static final int cb_tts = 2131427683;
		
		public static final int gesture_checkbox = 2131427455;
		
		public static final int wifi_button = 2131427708;
		
		public static final int wifi_name = 2131427698;
		public static final int txt_label_content_tts = 2131427685;
		public static final int txt_action_description = 2131427558;
		public static final int icon_freetime = 2131427477;

		public static final int control_next = 2131427487;
		public static final int item_popup = 2131427510;

		public static final int txt_upflick = 2131427362;
		public static final int upflick_icon = 2131427360;
		public static final int calendar_bar = 2131427429;
		public static final int ringer_mute_button = 2131427578;
		public static final int txtv_repeat_days = 2131427671;
		public static final int bar_leftflicktwice = 2131427379;

		public static final int silentmode_state_icon = 2131427537;
		public static final int skb_b = 2131427416;
		public static final int noti_reminder_state_icon = 2131427496;
		public static final int skb_a = 2131427413;
		public static final int control_icon3 = 2131427492;
		public static final int icon_meeting = 2131427472;
		public static final int tpk_timer_plugin = 2131427667;
		public static final int rdbtn_repeat_tp = 2131427658;
		public static final int leftflick_icon = 2131427370;
		public static final int txt_rightflick = 2131427377;
		public static final int imageView1 = 2131427417;

		public static final int rl_item_power_connect = 2131427543;

		public static final int bar_leftflick = 2131427369;

		public static final int add_action_timeper_tp = 2131427665;

		public static final int pvibration_action = 2131427531;

		public static final int cancel_action_timeper_tp = 2131427666;

		public static final int thumb = 2131427467;

		public static final int musiccontrol_title = 2131427463;

		public static final int rb_wifi_on = 2131427703;

		public static final int musiccontrol_line_three = 2131427490;

		public static final int wallpaper_plugin_gallery = 2131427696;

		public static final int control_icon1 = 2131427484;

		public static final int musiccontrol_icon = 2131427461;
		public static final int icon_wifi_on = 2131427701;

		public static final int item_vibrate_state = 2131427505;

		public static final int item_vibrate = 2131427504;

		public static final int txt_leftflicktwice = 2131427382;

		public static final int wifi_icon = 2131427697;

		public static final int plugin_silent_mode_state = 2131427538;

		public static final int action_icon = 2131427554;

		public static final int txt_rightflicktwice = 2131427387;

		public static final int skb_vibrate_duration = 2131427694;

		public static final int control_icon2 = 2131427488;

		public static final int rl_label_get_con_tts = 2131427682;

		public static final int pvibration_checkbox = 2131427532;
		public static final int lyt_skb_b = 2131427415;

		public static final int txt_leftflick = 2131427372;

		public static final int bar_rightflick = 2131427374;

		public static final int bluetooth_name = 2131427419;

		public static final int rlly_repeat_timer_plugin = 2131427668;
		public static final int control_play_pause = 2131427483;
		public static final int rdbtn_repeat = 2131427670;
		public static final int im_power_connect = 2131427545;

		public static final int bar_rightflicktwice = 2131427384;

		public static final int musiccontrol_line_one = 2131427482;
		public static final int iv_icon_tts = 2131427678;

		public static final int rl_item_screen_state_on = 2131427588;
		public static final int cb_disable_kg = 2131427394;

		public static final int wallpaper_plugin_imageView = 2131427695;

		public static final int bar_upflick = 2131427359;

		public static final int bar_downflick = 2131427364;

		public static final int plugin_time_period_title = 2131427652;
		public static final int menu_helper = 2131427711;

		public static final int checkbox_rightflicktwice = 2131427388;
		public static final int lnly_title = 2131427409;

		public static final int checkbox_leftflicktwice = 2131427383;

		public static final int control_previous_T = 2131427493;
		public static final int unlocker_title = 2131427689;
		public static final int ic_logo = 2131427535;

		public static final int icon_waking = 2131427606;
		public static final int meeting_context_writer_title = 2131427481;

		public static final int wifi_off_bar = 2131427704;
		
		public static final int check_popup = 2131427512;
		
		public static final int sleeping_context_writer_title = 2131427610;

		public static final int rdbtn_specificday_tp = 2131427662;
		public static final int unlocker_vibration_checkbox = 2131427691;

		public static final int rl_item_screen_state_off= 2131427593;
		
		public static final int rb_sleeping = 2131427604;
		public static final int rl_item_tts = 2131427676;

		public static final int lnly_from_state = 2131427412;
		public static final int lnly_action_bar = 2131427395;
		public static final int sp_battery_state = 2131427410;
		public static final int txt_musiccontrol_title = 2131427464;

		public static final int rlly_repeat_radiobtn = 2131427669;
		public static final int activity_checkbox = 2131427330;
		public static final int rb_speaker_controller_on = 2131427628;
		public static final int vibration_checkbox = 2131427495;

		public static final int incoming_call_contacts_selection = 2131427530;

		public static final int checkbox_upflick = 2131427363;

		public static final int radio_button_list = 2131427539;

		public static final int txt_action_title_tts = 2131427680;

		public static final int icon_proximity_far = 2131427565;

		public static final int phone_state_offhook = 2131427525;

		public static final int address = 2131427468;

		public static final int action_bar = 2131427500;
		public static final int action_left = 2131427501;
		public static final int action_right = 2131427502;
		public static final int action_title = 2131427556;
		public static final int action_title_free = 2131427479;
		public static final int action_title_meeting = 2131427474;
		public static final int action_title_proximity_far = 2131427567;
		public static final int action_title_proximity_near = 2131427562;
		public static final int action_title_screen_state_off = 2131427596;
		public static final int action_title_screen_state_on = 2131427591;
		public static final int action_title_sleeping = 2131427603;
		public static final int action_title_speaker_controller_auto = 2131427639;
		public static final int action_title_speaker_controller_off = 2131427632;
		public static final int action_title_speaker_controller_on = 2131427627;
		public static final int action_title_tts = 2131427679;
		public static final int action_title_waking = 2131427608;
		public static final int add_action_speaker_controller = 2131427642;
		public static final int add_action_tts = 2131427687;
		public static final int add_condition_powerconnect = 2131427552;
		public static final int add_state_condition = 2131427571;
		public static final int alarm_volume_seekbar = 2131427587;
		public static final int app_launcher_title = 2131427392;
		public static final int app_list = 2131427393;
		public static final int apps_icon = 2131427389;
		public static final int apps_name = 2131427391;
		public static final int apps_radio = 2131427390;
		public static final int bt_switch = 2131427422;
		public static final int bt_title = 2131427421;
		public static final int buttonPanel = 2131427438;
		public static final int calendar_icon = 2131427430;
		public static final int calendar_title = 2131427432;
		public static final int cancal_state_condition = 2131427572;
		public static final int cancel_action = 2131427396;
		public static final int cancel_action_speaker_controller = 2131427643;
		public static final int cancel_action_tts = 2131427688;
		public static final int cancel_condition_powerconnect = 2131427553;
		public static final int checkbox_downflick = 2131427368;
		public static final int checkbox_leftflick = 2131427373;
		public static final int checkbox_rightflick = 2131427378;
		public static final int contact_content = 2131427709;
		public static final int contact_delete = 2131427710;
		public static final int contacts_cancel_button = 2131427436;
		public static final int contacts_select_done_button = 2131427435;
		public static final int current_level = 2131427459;
		public static final int downflick_icon = 2131427365;
		public static final int et_noti_reminder_name = 2131427498;
		public static final int fg_action_bar = 2131427450;
		public static final int foregroundactivity_checkbox = 2131427443;
		public static final int foregroundactivity_icon = 2131427441;
		public static final int foregroundactivity_list = 2131427449;
		public static final int foregroundactivity_name = 2131427442;
		public static final int foregroundactivity_title = 2131427446;
		public static final int gesture_icon = 2131427453;
		public static final int gesture_level = 2131427457;
		public static final int gesture_list = 2131427456;
		public static final int gesture_name = 2131427454;
		public static final int gesturephonecontroller = 2131427466;
		public static final int ic_audioclassifier = 2131427401;
		public static final int ic_calendar = 2131427431;
		public static final int ic_downflick = 2131427366;
		public static final int ic_leftflick = 2131427371;
		public static final int ic_leftflicktwice = 2131427381;
		public static final int ic_musiccontrol = 2131427462;
		public static final int ic_rightflicktwice = 2131427386;
		public static final int ic_upflick = 2131427361;
		public static final int ic_vibrate = 2131427555;
		public static final int icon_power_connect = 2131427544;
		public static final int icon_power_disconnect = 2131427548;
		public static final int icon_proximity_near = 2131427560;
		public static final int icon_screen_state_off = 2131427594;
		public static final int icon_screen_state_on = 2131427589;
		public static final int icon_sleeping = 2131427601;
		public static final int icon_speaker_controller_auto = 2131427637;
		public static final int icon_speaker_controller_off = 2131427630;
		public static final int icon_speaker_controller_on = 2131427625;
		public static final int icon_tts = 2131427677;
		public static final int icon_wifi_off = 2131427705;
		public static final int im_freetime = 2131427478;
		public static final int im_meeting = 2131427473;
		public static final int im_power_disconnect = 2131427549;
		public static final int im_proximity_far = 2131427566;
		public static final int im_proximity_near = 2131427561;
		public static final int im_screen_state_off = 2131427595;
		public static final int im_screen_state_on = 2131427590;
		public static final int im_sleeping = 2131427602;
		public static final int im_speaker_controller_auto = 2131427638;
		public static final int im_speaker_controller_off = 2131427631;
		public static final int im_speaker_controller_on = 2131427626;
		public static final int im_waking = 2131427607;
		public static final int im_wifi_off = 2131427706;
		public static final int im_wifi_on = 2131427702;
		public static final int incoming_call_contacts_label = 2131427529;
		public static final int incoming_call_option_label = 2131427527;
		public static final int incoming_call_option_spinner = 2131427528;
		public static final int leftflicktwice_icon = 2131427380;
		public static final int list_plugins = 2131427469;
		public static final int ll_button_powerconnect = 2131427551;
		public static final int ll_button_screen_state = 2131427598;
		public static final int ll_button_speaker_controller = 2131427641;
		public static final int lnly_action_bar_timeper_tp = 2131427664;
		public static final int media_section = 2131427580;
		public static final int meetingcontext_title = 2131427470;
		public static final int musiccontrol_bar = 2131427460;
		public static final int musiccontrol_line_two = 2131427486;
		public static final int perference_item_popup = 2131427509;
		public static final int perference_item_ringtone = 2131427506;
		public static final int perference_item_vibrete = 2131427503;
		public static final int phone_controller_answer = 2131427518;
		public static final int phone_controller_hung_up = 2131427514;
		public static final int phone_controller_mute = 2131427516;
		public static final int phone_controller_radio_button1 = 2131427515;
		public static final int phone_controller_radio_button2 = 2131427517;
		public static final int phone_controller_radio_button3 = 2131427519;
		public static final int phone_controller_title = 2131427513;
		public static final int phone_state_idle = 2131427521;
		public static final int phone_state_radio_button1 = 2131427522;
		public static final int phone_state_radio_button2 = 2131427524;
		public static final int phone_state_radio_button3 = 2131427526;
		public static final int phone_state_ringing = 2131427523;
		public static final int phone_state_title = 2131427520;
		public static final int place_action_title = 2131427533;
		public static final int place_condition_title = 2131427534;
		public static final int plugin_battery_sate_title = 2131427407;
		public static final int plugin_noti_reminder_content = 2131427408;
		public static final int plugin_noti_reminder_title = 2131427497;
		public static final int plugin_power_connect_content = 2131427542;
		public static final int plugin_power_connect_title = 2131427541;
		public static final int plugin_ringer_alert_title = 2131427573;
		public static final int power_connect_icon = 2131427540;
		public static final int rb_meeting = 2131427475;
		public static final int rb_power_connect = 2131427546;
		public static final int rb_power_disconnect = 2131427550;
		public static final int rb_screen_state_off = 2131427597;
		public static final int rb_screen_state_on = 2131427592;
		public static final int rb_speaker_controller_auto = 2131427640;
		public static final int rb_speaker_controller_off = 2131427633;
		public static final int rb_waking = 2131427609;
		public static final int rb_wifi_off = 2131427707;
		public static final int rdbtn_specificday = 2131427674;
		public static final int ringer_description_text = 2131427577;
		public static final int rl_item_freetime = 2131427476;
		public static final int rl_item_power_disconnect = 2131427547;
		public static final int rl_item_speaker_controller_auto = 2131427636;
		public static final int rl_item_speaker_controller_off = 2131427629;
		public static final int rl_item_speaker_controller_on = 2131427624;
		public static final int rl_item_speaker_controller_text = 2131427634;
		public static final int rl_item_waking = 2131427605;
		public static final int rlly_repeat_radiobtn_tp = 2131427657;
		public static final int rlly_specificday = 2131427672;
		public static final int rlly_specificday_radiobtn = 2131427673;
		public static final int rlly_specificday_radiobtn_tp = 2131427661;
		public static final int rlly_specificday_tp = 2131427660;
		public static final int sensitivity_description = 2131427458;
		public static final int sms_contacts_label = 2131427614;
		public static final int sms_contacts_selection = 2131427615;
		public static final int sms_edit_keywords = 2131427617;
		public static final int sms_keywords = 2131427616;
		public static final int sms_option_label = 2131427612;
		public static final int sms_option_spinner = 2131427613;
		public static final int sms_recipients = 2131427620;
		public static final int sms_sender_check_box = 2131427621;
		public static final int sms_sender_edit_contacts = 2131427452;
		public static final int sms_sender_edit_message = 2131427623;
		public static final int sms_sender_message = 2131427622;
		public static final int sms_sender_title = 2131427618;
		public static final int sms_title = 2131427611;
		public static final int sms_to_label = 2131427619;
		public static final int sp_choose_state = 2131427569;
		public static final int terminal_checkbox = 2131427646;
		public static final int terminal_icon = 2131427644;
		public static final int terminal_list = 2131427647;
		public static final int terminal_name = 2131427645;
		public static final int time_period_state_icon = 2131427651;
		public static final int txt_action_title = 2131427557;
		public static final int txt_downflick = 2131427367;
		public static final int txt_get_con_tts = 2131427684;
		public static final int txt_label_content_speaker = 2131427635;
		public static final int txt_vibrate_duration = 2131427693;
		public static final int txtv_repeat_days_tp = 2131427659;
		public static final int txtv_specific_days_tp = 2131427663;
		public static final int unlocker_vibration_option = 2131427690;
		public static final int vibration_action = 2131427494;
		public static final int wifi_checkbox = 2131427699;
		public static final int wifi_on_bar = 2131427700;
	}
	
	public static final class layout {
		public static final int list_item_scene = 2130903061;

		public static final int unlocker_plugin_configure = 2130903092;

		public static final int vibrate_plugin = 2130903093;

		public static final int ringer_alert_plugin = 2130903076;

		public static final int wallpaper_plugin = 2130903094;

		public static final int gesture_plugin = 2130903059;

		public static final int foregroundactivity_list_layout = 2130903055;

		public static final int gesturephonecontroller_plugin = 2130903060;

		public static final int calendarmeeting_plugin = 2130903052;
		
		public static final int terminal_plugin = 2130903085;

		public static final int place_condition_plugin_configure = 2130903071;
		
		public static final int terminal_list_layout = 2130903084;

		public static final int notification_reminder = 2130903066;

		public static final int tts_plugin = 2130903091;

		public static final int proximity= 2130903075;

		public static final int app_launcher_list_item_layout = 2130903045;

		public static final int sms_sender_plugin_configure = 2130903082;

		/**timer plugin*/
		public static final int timer_plugin = 2130903090;

		/**time period plugin*/
		public static final int timeperiod = 2130903089;

		public static final int bluetooth_list = 2130903050;

		public static final int audioclassifier_plugin = 2130903048;

		public static final int screen_state_plugin = 2130903077;

		public static final int phone_controller_plugin_configure = 2130903067;

		public static final int main = 2130903062;

		public static final int battery_state_plugin = 2130903049;
		
		public static final int phone_state_plugin_configure = 2130903068;

		public static final int speaker_controller_plugin = 2130903083;

		public static final int terminal_state_list_layout = 2130903086;

		public static final int wifi_plugin = 2130903096;

		public static final int app_launcher_plugin_configure = 2130903046;
		public static final int silentmode_plugin = 2130903078;

		public static final int place_action_plugin_configure = 2130903070;

		/**power connect plugin*/
		public static final int powerconnect_plugin = 2130903074;

		public static final int contacts_list = 2130903053;

		public static final int musiccontrol_plugin = 2130903065;

		public static final int plugin_list_item = 2130903072;

		public static final int sms_plugin_configure = 2130903081;

		public static final int sleeping_context_configure = 2130903079;
		public static final int activity_plugin = 2130903041;

		public static final int phonenumbermodifier_layout = 2130903069;

		public static final int meetingcontext_layout = 2130903063;

		public static final int activity_list_layout = 2130903040;

		public static final int meetingcontextwriter_layout = 2130903064;

		public static final int sleeping_context_writer_configure = 2130903080;

		public static final int bluetooth_plugin = 2130903051;

		public static final int foregroundactivity_plugin = 2130903056;

		public static final int activity_plugin_helper = 2130903042;
		public static final int airplanemode_plugin = 2130903043;
		public static final int alert = 2130903044;
		public static final int audioclassifier_list_layout = 2130903047;
		public static final int dilaog_reminder = 2130903054;
		public static final int fragment_recipient_selector = 2130903057;
		public static final int gesture_list_layout = 2130903058;
		public static final int plugin_silentmode_list_item = 2130903073;
		public static final int terminal_state_plugin = 2130903087;
		public static final int timelayout = 2130903088;
		public static final int wifi_list = 2130903095;

	}
	
	public static final class attr {
		
	}
	
	public static final class anim {
		
		public static final int push_down_in = 2130968576;
		
		public static final int push_down_out = 2130968577;
		
	}
}
