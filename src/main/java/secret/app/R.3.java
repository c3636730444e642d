package secret.app;

public final class R {
	public static final class id {
		// aapt resource value: 0x7f070589
		public static final int text_attention_cancel = 0x7f070589;
		// aapt resource value: 0x7f07049c
		public static final int text_avatar_warn = 0x7f07049c;
		// aapt resource value: 0x7f07032f
		public static final int text_comment = 0x7f07032f;
		// aapt resource value: 0x7f070338
		public static final int text_comment_1 = 0x7f070338;
		// aapt resource value: 0x7f070339
		public static final int text_comment_2 = 0x7f070339;
		// aapt resource value: 0x7f070066
		public static final int text_confide = 0x7f070066;
		// aapt resource value: 0x7f070067
		public static final int text_confide_count = 0x7f070067;
		// aapt resource value: 0x7f07043f
		public static final int text_content = 0x7f07043f;
		// aapt resource value: 0x7f07043e
		public static final int text_content_score = 0x7f07043e;
		// aapt resource value: 0x7f070490
		public static final int text_count = 0x7f070490;
		// aapt resource value: 0x7f0701dd
		public static final int text_day_list = 0x7f0701dd;
		// aapt resource value: 0x7f070074
		public static final int text_draft = 0x7f070074;
		// aapt resource value: 0x7f0701b3
		public static final int text_drift_bottle = 0x7f0701b3;
		// aapt resource value: 0x7f070043
		public static final int text_edit_add = 0x7f070043;
		// aapt resource value: 0x7f0700d4
		public static final int text_empty = 0x7f0700d4;
		// aapt resource value: 0x7f0702f4
		public static final int text_has_delete = 0x7f0702f4;
		// aapt resource value: 0x7f0701b0
		public static final int text_help = 0x7f0701b0;
		// aapt resource value: 0x7f070511
		public static final int text_help_check = 0x7f070511;
		// aapt resource value: 0x7f07042f
		public static final int text_hint = 0x7f07042f;
		// aapt resource value: 0x7f070464
		public static final int text_hot_name = 0x7f070464;
		// aapt resource value: 0x7f0701e8
		public static final int text_hudong_empty = 0x7f0701e8;
		// aapt resource value: 0x7f070408
		public static final int text_is_psychologist = 0x7f070408;
		// aapt resource value: 0x7f070344
		public static final int text_is_psychologist_comment = 0x7f070344;
		// aapt resource value: 0x7f070229
		public static final int text_jifen = 0x7f070229;
		// aapt resource value: 0x7f070544
		public static final int text_layout_layout = 0x7f070544;
		// aapt resource value: 0x7f070195
		public static final int text_least = 0x7f070195;
		// aapt resource value: 0x7f0701a7
		public static final int text_least_QR = 0x7f0701a7;
		// aapt resource value: 0x7f07018f
		public static final int text_least_hot_user = 0x7f07018f;
		// aapt resource value: 0x7f070199
		public static final int text_least_people = 0x7f070199;
		// aapt resource value: 0x7f07019d
		public static final int text_least_psy = 0x7f07019d;
		// aapt resource value: 0x7f0701a2
		public static final int text_least_radio = 0x7f0701a2;
		// aapt resource value: 0x7f0701ac
		public static final int text_least_store = 0x7f0701ac;
		// aapt resource value: 0x7f07018a
		public static final int text_least_tag = 0x7f07018a;
		// aapt resource value: 0x7f07054c
		public static final int text_left_layout_layout = 0x7f07054c;
		// aapt resource value: 0x7f07007a
		public static final int text_level = 0x7f07007a;
		// aapt resource value: 0x7f07007d
		public static final int text_level_count = 0x7f07007d;
		// aapt resource value: 0x7f070232
		public static final int text_level_info = 0x7f070232;
		// aapt resource value: 0x7f07024e
		public static final int text_level_psy = 0x7f07024e;
		// aapt resource value: 0x7f07040e
		public static final int text_like = 0x7f07040e;
		// aapt resource value: 0x7f07033c
		public static final int text_load_failed = 0x7f07033c;
		// aapt resource value: 0x7f0700b2
		public static final int text_logout = 0x7f0700b2;
		// aapt resource value: 0x7f070376
		public static final int text_more = 0x7f070376;
		// aapt resource value: 0x7f070227
		public static final int text_my_level = 0x7f070227;
		// aapt resource value: 0x7f07049f
		public static final int text_name_warn = 0x7f07049f;
		// aapt resource value: 0x7f0701c2
		public static final int text_new_article = 0x7f0701c2;
		// aapt resource value: 0x7f070228
		public static final int text_next = 0x7f070228;
		// aapt resource value: 0x7f07024c
		public static final int text_nickname = 0x7f07024c;
		// aapt resource value: 0x7f070277
		public static final int text_not_login = 0x7f070277;
		// aapt resource value: 0x7f0700a1
		public static final int text_of_age = 0x7f0700a1;
		// aapt resource value: 0x7f070092
		public static final int text_of_avatar = 0x7f070092;
		// aapt resource value: 0x7f07009c
		public static final int text_of_gender = 0x7f07009c;
		// aapt resource value: 0x7f0700a6
		public static final int text_of_level = 0x7f0700a6;
		// aapt resource value: 0x7f070097
		public static final int text_of_nickname = 0x7f070097;
		// aapt resource value: 0x7f0700a2
		public static final int text_of_profile_age = 0x7f0700a2;
		// aapt resource value: 0x7f07009d
		public static final int text_of_profile_gender = 0x7f07009d;
		// aapt resource value: 0x7f070098
		public static final int text_of_profile_nickname = 0x7f070098;
		// aapt resource value: 0x7f0700b5
		public static final int text_other_bind = 0x7f0700b5;
		// aapt resource value: 0x7f07058c
		public static final int text_post = 0x7f07058c;
		// aapt resource value: 0x7f070419
		public static final int text_profile_like = 0x7f070419;
		// aapt resource value: 0x7f070250
		public static final int text_psy_abstract_profile = 0x7f070250;
		// aapt resource value: 0x7f070476
		public static final int text_psy_name = 0x7f070476;
		// aapt resource value: 0x7f070479
		public static final int text_psy_prise = 0x7f070479;
		// aapt resource value: 0x7f0703e9
		public static final int text_ranking = 0x7f0703e9;
		// aapt resource value: 0x7f070409
		public static final int text_ranking_psy = 0x7f070409;
		// aapt resource value: 0x7f070045
		public static final int text_recommend_add = 0x7f070045;
		// aapt resource value: 0x7f0701bf
		public static final int text_recommend_article = 0x7f0701bf;
		// aapt resource value: 0x7f070047
		public static final int text_recommend_bottle = 0x7f070047;
		// aapt resource value: 0x7f0701ff
		public static final int text_register = 0x7f0701ff;
		// aapt resource value: 0x7f070083
		public static final int text_remind_1 = 0x7f070083;
		// aapt resource value: 0x7f070084
		public static final int text_remind_2 = 0x7f070084;
		// aapt resource value: 0x7f0700c0
		public static final int text_remind_other_bind = 0x7f0700c0;
		// aapt resource value: 0x7f07006b
		public static final int text_reply = 0x7f07006b;
		// aapt resource value: 0x7f0703e8
		public static final int text_reply_count = 0x7f0703e8;
		// aapt resource value: 0x7f070332
		public static final int text_report = 0x7f070332;
		// aapt resource value: 0x7f07006c
		public static final int text_revert_count = 0x7f07006c;
		// aapt resource value: 0x7f070550
		public static final int text_right_layout_layout = 0x7f070550;
		// aapt resource value: 0x7f070149
		public static final int text_show = 0x7f070149;
		// aapt resource value: 0x7f070143
		public static final int text_stranger = 0x7f070143;
		// aapt resource value: 0x7f07058e
		public static final int text_tag_info = 0x7f07058e;
		// aapt resource value: 0x7f070489
		public static final int text_tag_name = 0x7f070489;
		// aapt resource value: 0x7f070411
		public static final int text_thank = 0x7f070411;
		// aapt resource value: 0x7f070468
		public static final int text_thank_count = 0x7f070468;
		// aapt resource value: 0x7f070341
		public static final int text_thank_status = 0x7f070341;
		// aapt resource value: 0x7f07050e
		public static final int text_theme_check = 0x7f07050e;
		// aapt resource value: 0x7f070059
		public static final int text_time = 0x7f070059;
		// aapt resource value: 0x7f07043c
		public static final int text_title = 0x7f07043c;
		// aapt resource value: 0x7f070465
		public static final int text_today = 0x7f070465;
		// aapt resource value: 0x7f07043a
		public static final int text_type = 0x7f07043a;
		// aapt resource value: 0x7f07037a
		public static final int text_view = 0x7f07037a;
		// aapt resource value: 0x7f0702e6
		public static final int text_view1 = 0x7f0702e6;
		// aapt resource value: 0x7f0702e8
		public static final int text_view2 = 0x7f0702e8;
		// aapt resource value: 0x7f07037f
		public static final int text_view3 = 0x7f07037f;
		// aapt resource value: 0x7f070388
		public static final int text_view4 = 0x7f070388;
		// aapt resource value: 0x7f07038e
		public static final int text_view5 = 0x7f07038e;
		// aapt resource value: 0x7f07038b
		public static final int text_view6 = 0x7f07038b;
		// aapt resource value: 0x7f0700d6
		public static final int text_view_1 = 0x7f0700d6;
		// aapt resource value: 0x7f0700f1
		public static final int text_view_10 = 0x7f0700f1;
		// aapt resource value: 0x7f0700f4
		public static final int text_view_11 = 0x7f0700f4;
		// aapt resource value: 0x7f0700f7
		public static final int text_view_12 = 0x7f0700f7;
		// aapt resource value: 0x7f0700fa
		public static final int text_view_13 = 0x7f0700fa;
		// aapt resource value: 0x7f0700fd
		public static final int text_view_14 = 0x7f0700fd;
		// aapt resource value: 0x7f07016c
		public static final int text_view_1_not_friend = 0x7f07016c;
		// aapt resource value: 0x7f0700d9
		public static final int text_view_2 = 0x7f0700d9;
		// aapt resource value: 0x7f0701ce
		public static final int text_view_24_hot_day = 0x7f0701ce;
		// aapt resource value: 0x7f0701d0
		public static final int text_view_24_hot_month = 0x7f0701d0;
		// aapt resource value: 0x7f0701cf
		public static final int text_view_24_hot_week = 0x7f0701cf;
		// aapt resource value: 0x7f0700dc
		public static final int text_view_3 = 0x7f0700dc;
		// aapt resource value: 0x7f070170
		public static final int text_view_3_not_friend = 0x7f070170;
		// aapt resource value: 0x7f0700df
		public static final int text_view_4 = 0x7f0700df;
		// aapt resource value: 0x7f070172
		public static final int text_view_4_not_friend = 0x7f070172;
		// aapt resource value: 0x7f0700e2
		public static final int text_view_5 = 0x7f0700e2;
		// aapt resource value: 0x7f07016e
		public static final int text_view_5_not_friend = 0x7f07016e;
		// aapt resource value: 0x7f0700e5
		public static final int text_view_6 = 0x7f0700e5;
		// aapt resource value: 0x7f0700e8
		public static final int text_view_7 = 0x7f0700e8;
		// aapt resource value: 0x7f0700eb
		public static final int text_view_8 = 0x7f0700eb;
		// aapt resource value: 0x7f0700ee
		public static final int text_view_9 = 0x7f0700ee;
		// aapt resource value: 0x7f0703d0
		public static final int text_view_about_me = 0x7f0703d0;
		// aapt resource value: 0x7f070105
		public static final int text_view_account = 0x7f070105;
		// aapt resource value: 0x7f070165
		public static final int text_view_address = 0x7f070165;
		// aapt resource value: 0x7f070497
		public static final int text_view_all_reply = 0x7f070497;
		// aapt resource value: 0x7f0700ac
		public static final int text_view_allow = 0x7f0700ac;
		// aapt resource value: 0x7f0702aa
		public static final int text_view_app_recommend = 0x7f0702aa;
		// aapt resource value: 0x7f070424
		public static final int text_view_append_post_time = 0x7f070424;
		// aapt resource value: 0x7f070301
		public static final int text_view_append_secret_bottom = 0x7f070301;
		// aapt resource value: 0x7f070402
		public static final int text_view_attention_number = 0x7f070402;
		// aapt resource value: 0x7f070403
		public static final int text_view_attention_text = 0x7f070403;
		// aapt resource value: 0x7f07013a
		public static final int text_view_audio_duration = 0x7f07013a;
		// aapt resource value: 0x7f0704a9
		public static final int text_view_born_year = 0x7f0704a9;
		// aapt resource value: 0x7f070425
		public static final int text_view_bottle_name = 0x7f070425;
		// aapt resource value: 0x7f0703c7
		public static final int text_view_bottle_number = 0x7f0703c7;
		// aapt resource value: 0x7f07029e
		public static final int text_view_check_update = 0x7f07029e;
		// aapt resource value: 0x7f07017d
		public static final int text_view_clear_chat_cache = 0x7f07017d;
		// aapt resource value: 0x7f0703ca
		public static final int text_view_click_to_unfold = 0x7f0703ca;
		// aapt resource value: 0x7f0702db
		public static final int text_view_collect_num = 0x7f0702db;
		// aapt resource value: 0x7f0702d7
		public static final int text_view_comment_num = 0x7f0702d7;
		// aapt resource value: 0x7f0703ff
		public static final int text_view_comment_num_doctor = 0x7f0703ff;
		// aapt resource value: 0x7f07010c
		public static final int text_view_confirm_password = 0x7f07010c;
		// aapt resource value: 0x7f0702e1
		public static final int text_view_content = 0x7f0702e1;
		// aapt resource value: 0x7f0702cf
		public static final int text_view_created_at = 0x7f0702cf;
		// aapt resource value: 0x7f070442
		public static final int text_view_date = 0x7f070442;
		// aapt resource value: 0x7f070435
		public static final int text_view_description = 0x7f070435;
		// aapt resource value: 0x7f0702d1
		public static final int text_view_distance = 0x7f0702d1;
		// aapt resource value: 0x7f070281
		public static final int text_view_drafts = 0x7f070281;
		// aapt resource value: 0x7f070134
		public static final int text_view_drift_text = 0x7f070134;
		// aapt resource value: 0x7f0700c6
		public static final int text_view_empty_hint = 0x7f0700c6;
		// aapt resource value: 0x7f0704d8
		public static final int text_view_end_time = 0x7f0704d8;
		// aapt resource value: 0x7f0704c6
		public static final int text_view_featured_title = 0x7f0704c6;
		// aapt resource value: 0x7f070239
		public static final int text_view_filter = 0x7f070239;
		// aapt resource value: 0x7f070454
		public static final int text_view_finish_lzl = 0x7f070454;
		// aapt resource value: 0x7f070405
		public static final int text_view_follow_number = 0x7f070405;
		// aapt resource value: 0x7f070406
		public static final int text_view_follow_text = 0x7f070406;
		// aapt resource value: 0x7f070289
		public static final int text_view_font_color = 0x7f070289;
		// aapt resource value: 0x7f07028a
		public static final int text_view_font_color_type = 0x7f07028a;
		// aapt resource value: 0x7f070285
		public static final int text_view_font_size = 0x7f070285;
		// aapt resource value: 0x7f070286
		public static final int text_view_font_size_type = 0x7f070286;
		// aapt resource value: 0x7f07044e
		public static final int text_view_friend_content = 0x7f07044e;
		// aapt resource value: 0x7f07044c
		public static final int text_view_friend_conversation_grouping = 0x7f07044c;
		// aapt resource value: 0x7f070179
		public static final int text_view_friend_name = 0x7f070179;
		// aapt resource value: 0x7f0702e0
		public static final int text_view_from_text = 0x7f0702e0;
		// aapt resource value: 0x7f070154
		public static final int text_view_hello_date = 0x7f070154;
		// aapt resource value: 0x7f070153
		public static final int text_view_hello_message = 0x7f070153;
		// aapt resource value: 0x7f070151
		public static final int text_view_hello_title = 0x7f070151;
		// aapt resource value: 0x7f07032a
		public static final int text_view_hide_article_append = 0x7f07032a;
		// aapt resource value: 0x7f0700c5
		public static final int text_view_hint = 0x7f0700c5;
		// aapt resource value: 0x7f070430
		public static final int text_view_hint_ok = 0x7f070430;
		// aapt resource value: 0x7f0702dd
		public static final int text_view_hug_num = 0x7f0702dd;
		// aapt resource value: 0x7f070460
		public static final int text_view_info = 0x7f070460;
		// aapt resource value: 0x7f07015d
		public static final int text_view_input_type = 0x7f07015d;
		// aapt resource value: 0x7f070410
		public static final int text_view_like_num = 0x7f070410;
		// aapt resource value: 0x7f070492
		public static final int text_view_load_more = 0x7f070492;
		// aapt resource value: 0x7f0704dd
		public static final int text_view_load_none = 0x7f0704dd;
		// aapt resource value: 0x7f07041c
		public static final int text_view_loading = 0x7f07041c;
		// aapt resource value: 0x7f070130
		public static final int text_view_location = 0x7f070130;
		// aapt resource value: 0x7f0701fc
		public static final int text_view_login = 0x7f0701fc;
		// aapt resource value: 0x7f0701f8
		public static final int text_view_login_hint = 0x7f0701f8;
		// aapt resource value: 0x7f0703c9
		public static final int text_view_lot_message = 0x7f0703c9;
		// aapt resource value: 0x7f07036d
		public static final int text_view_lzl_comment = 0x7f07036d;
		// aapt resource value: 0x7f070379
		public static final int text_view_lzl_hide_more = 0x7f070379;
		// aapt resource value: 0x7f07036c
		public static final int text_view_lzl_login = 0x7f07036c;
		// aapt resource value: 0x7f07036b
		public static final int text_view_lzl_login_add = 0x7f07036b;
		// aapt resource value: 0x7f07036e
		public static final int text_view_lzl_login_left = 0x7f07036e;
		// aapt resource value: 0x7f07036f
		public static final int text_view_lzl_time = 0x7f07036f;
		// aapt resource value: 0x7f0703cc
		public static final int text_view_many_message = 0x7f0703cc;
		// aapt resource value: 0x7f07042d
		public static final int text_view_medium = 0x7f07042d;
		// aapt resource value: 0x7f070459
		public static final int text_view_message_content = 0x7f070459;
		// aapt resource value: 0x7f07045a
		public static final int text_view_message_reference_content = 0x7f07045a;
		// aapt resource value: 0x7f0704f6
		public static final int text_view_mute_time = 0x7f0704f6;
		// aapt resource value: 0x7f0704d5
		public static final int text_view_mute_time_title = 0x7f0704d5;
		// aapt resource value: 0x7f07012b
		public static final int text_view_name = 0x7f07012b;
		// aapt resource value: 0x7f070458
		public static final int text_view_names = 0x7f070458;
		// aapt resource value: 0x7f070325
		public static final int text_view_next_article = 0x7f070325;
		// aapt resource value: 0x7f070234
		public static final int text_view_no_more = 0x7f070234;
		// aapt resource value: 0x7f070087
		public static final int text_view_none_login = 0x7f070087;
		// aapt resource value: 0x7f070088
		public static final int text_view_none_login_1 = 0x7f070088;
		// aapt resource value: 0x7f0702cc
		public static final int text_view_not_zixun = 0x7f0702cc;
		// aapt resource value: 0x7f070290
		public static final int text_view_notification_setting = 0x7f070290;
		// aapt resource value: 0x7f070109
		public static final int text_view_password = 0x7f070109;
		// aapt resource value: 0x7f070312
		public static final int text_view_position = 0x7f070312;
		// aapt resource value: 0x7f07031e
		public static final int text_view_post_time = 0x7f07031e;
		// aapt resource value: 0x7f070322
		public static final int text_view_previous = 0x7f070322;
		// aapt resource value: 0x7f070267
		public static final int text_view_ranking = 0x7f070267;
		// aapt resource value: 0x7f070443
		public static final int text_view_reason = 0x7f070443;
		// aapt resource value: 0x7f070103
		public static final int text_view_register_hint = 0x7f070103;
		// aapt resource value: 0x7f07017a
		public static final int text_view_remark = 0x7f07017a;
		// aapt resource value: 0x7f0704ea
		public static final int text_view_right = 0x7f0704ea;
		// aapt resource value: 0x7f0703d5
		public static final int text_view_say_hello = 0x7f0703d5;
		// aapt resource value: 0x7f070576
		public static final int text_view_say_hello_message = 0x7f070576;
		// aapt resource value: 0x7f070579
		public static final int text_view_say_hello_message_from = 0x7f070579;
		// aapt resource value: 0x7f070186
		public static final int text_view_search = 0x7f070186;
		// aapt resource value: 0x7f070449
		public static final int text_view_self_content = 0x7f070449;
		// aapt resource value: 0x7f070446
		public static final int text_view_self_conversation_grouping = 0x7f070446;
		// aapt resource value: 0x7f070447
		public static final int text_view_self_name = 0x7f070447;
		// aapt resource value: 0x7f0703b8
		public static final int text_view_share = 0x7f0703b8;
		// aapt resource value: 0x7f07029b
		public static final int text_view_share_app = 0x7f07029b;
		// aapt resource value: 0x7f07042b
		public static final int text_view_small = 0x7f07042b;
		// aapt resource value: 0x7f0704d6
		public static final int text_view_start_time = 0x7f0704d6;
		// aapt resource value: 0x7f0703de
		public static final int text_view_stranger = 0x7f0703de;
		// aapt resource value: 0x7f07045b
		public static final int text_view_system_message = 0x7f07045b;
		// aapt resource value: 0x7f07047e
		public static final int text_view_tag_name = 0x7f07047e;
		// aapt resource value: 0x7f070429
		public static final int text_view_tag_title = 0x7f070429;
		// aapt resource value: 0x7f0703a4
		public static final int text_view_text = 0x7f0703a4;
		// aapt resource value: 0x7f070413
		public static final int text_view_thank_num = 0x7f070413;
		// aapt resource value: 0x7f07034b
		public static final int text_view_thank_number = 0x7f07034b;
		// aapt resource value: 0x7f070357
		public static final int text_view_thank_number_b = 0x7f070357;
		// aapt resource value: 0x7f070473
		public static final int text_view_time = 0x7f070473;
		// aapt resource value: 0x7f070163
		public static final int text_view_title = 0x7f070163;
		// aapt resource value: 0x7f07059e
		public static final int text_view_toast = 0x7f07059e;
		// aapt resource value: 0x7f070348
		public static final int text_view_up_number = 0x7f070348;
		// aapt resource value: 0x7f070354
		public static final int text_view_up_number_b = 0x7f070354;
		// aapt resource value: 0x7f0703f7
		public static final int text_view_up_number_text = 0x7f0703f7;
		// aapt resource value: 0x7f0703f8
		public static final int text_view_up_thank_text = 0x7f0703f8;
		// aapt resource value: 0x7f070517
		public static final int text_view_update_time = 0x7f070517;
		// aapt resource value: 0x7f0703fe
		public static final int text_view_user_name = 0x7f0703fe;
		// aapt resource value: 0x7f07029f
		public static final int text_view_version = 0x7f07029f;
		// aapt resource value: 0x7f0703c0
		public static final int text_view_vote = 0x7f0703c0;
		// aapt resource value: 0x7f07034e
		public static final int text_view_vote_number = 0x7f07034e;
		// aapt resource value: 0x7f070359
		public static final int text_view_vote_number_b = 0x7f070359;
		// aapt resource value: 0x7f0704f3
		public static final int text_view_xxoo = 0x7f0704f3;
		// aapt resource value: 0x7f0701e0
		public static final int text_week_list = 0x7f0701e0;
		// aapt resource value: 0x7f070466
		public static final int text_zan = 0x7f070466;
		// aapt resource value: 0x7f070467
		public static final int text_zan_count = 0x7f070467;
		// aapt resource value: 0x7f070564
		public static final int textview_loading = 0x7f070564;
		// aapt resource value: 0x7f07028d
		public static final int theme = 0x7f07028d;
		// aapt resource value: 0x7f07059a
		public static final int tips_tag_img = 0x7f07059a;
		// aapt resource value: 0x7f07003d
		public static final int title = 0x7f07003d;
		// aapt resource value: 0x7f0701b8
		public static final int title_layout = 0x7f0701b8;
		// aapt resource value: 0x7f0702d2
		public static final int title_seperator = 0x7f0702d2;
		// aapt resource value: 0x7f0701b9
		public static final int title_text_view = 0x7f0701b9;
		// aapt resource value: 0x7f07059c
		public static final int toast_hint = 0x7f07059c;
		// aapt resource value: 0x7f07003a
		public static final int top = 0x7f07003a;
		// aapt resource value: 0x7f070335
		public static final int total_comments = 0x7f070335;
		// aapt resource value: 0x7f070037
		public static final int triangle = 0x7f070037;
		// aapt resource value: 0x7f070115
		public static final int type_bind = 0x7f070115;
		// aapt resource value: 0x7f070119
		public static final int type_bind_prompt = 0x7f070119;
		// aapt resource value: 0x7f07059f
		public static final int umeng_common_icon_view = 0x7f07059f;
		// aapt resource value: 0x7f0705a3
		public static final int umeng_common_notification = 0x7f0705a3;
		// aapt resource value: 0x7f0705a0
		public static final int umeng_common_notification_controller = 0x7f0705a0;
		// aapt resource value: 0x7f0705a6
		public static final int umeng_common_progress_bar = 0x7f0705a6;
		// aapt resource value: 0x7f0705a5
		public static final int umeng_common_progress_text = 0x7f0705a5;
		// aapt resource value: 0x7f0705a2
		public static final int umeng_common_rich_notification_cancel = 0x7f0705a2;
		// aapt resource value: 0x7f0705a1
		public static final int umeng_common_rich_notification_continue = 0x7f0705a1;
		// aapt resource value: 0x7f0705a4
		public static final int umeng_common_title = 0x7f0705a4;
		// aapt resource value: 0x7f0705a8
		public static final int umeng_fb_back = 0x7f0705a8;
		// aapt resource value: 0x7f0705a7
		public static final int umeng_fb_contact_header = 0x7f0705a7;
		// aapt resource value: 0x7f0705aa
		public static final int umeng_fb_contact_info = 0x7f0705aa;
		// aapt resource value: 0x7f0705ab
		public static final int umeng_fb_contact_update_at = 0x7f0705ab;
		// aapt resource value: 0x7f0705ad
		public static final int umeng_fb_conversation_contact_entry = 0x7f0705ad;
		// aapt resource value: 0x7f0705ac
		public static final int umeng_fb_conversation_header = 0x7f0705ac;
		// aapt resource value: 0x7f0705ae
		public static final int umeng_fb_conversation_list_wrapper = 0x7f0705ae;
		// aapt resource value: 0x7f0705b3
		public static final int umeng_fb_conversation_umeng_logo = 0x7f0705b3;
		// aapt resource value: 0x7f0705b4
		public static final int umeng_fb_list_reply_header = 0x7f0705b4;
		// aapt resource value: 0x7f0705b2
		public static final int umeng_fb_reply_content = 0x7f0705b2;
		// aapt resource value: 0x7f0705b0
		public static final int umeng_fb_reply_content_wrapper = 0x7f0705b0;
		// aapt resource value: 0x7f0705b5
		public static final int umeng_fb_reply_date = 0x7f0705b5;
		// aapt resource value: 0x7f0705af
		public static final int umeng_fb_reply_list = 0x7f0705af;
		// aapt resource value: 0x7f0705a9
		public static final int umeng_fb_save = 0x7f0705a9;
		// aapt resource value: 0x7f0705b1
		public static final int umeng_fb_send = 0x7f0705b1;
		// aapt resource value: 0x7f070038
		public static final int underline = 0x7f070038;
		// aapt resource value: 0x7f0702c9
		public static final int update_notification_progressbar = 0x7f0702c9;
		// aapt resource value: 0x7f0702c8
		public static final int update_notification_progressblock = 0x7f0702c8;
		// aapt resource value: 0x7f0702c7
		public static final int update_notification_progresstext = 0x7f0702c7;
		// aapt resource value: 0x7f07027f
		public static final int use_passwd = 0x7f07027f;
		// aapt resource value: 0x7f0702a2
		public static final int user_faq = 0x7f0702a2;
		// aapt resource value: 0x7f070533
		public static final int user_layout = 0x7f070533;
		// aapt resource value: 0x7f07046d
		public static final int user_name = 0x7f07046d;
		// aapt resource value: 0x7f0703fc
		public static final int user_profile_layout = 0x7f0703fc;
		// aapt resource value: 0x7f0702e9
		public static final int username = 0x7f0702e9;
		// aapt resource value: 0x7f0701e2
		public static final int vPager = 0x7f0701e2;
		// aapt resource value: 0x7f070030
		public static final int vertical = 0x7f070030;
		// aapt resource value: 0x7f070420
		public static final int viewPager = 0x7f070420;
		// aapt resource value: 0x7f0704a1
		public static final int view_001 = 0x7f0704a1;
		// aapt resource value: 0x7f0704a2
		public static final int view_002 = 0x7f0704a2;
		// aapt resource value: 0x7f0704a5
		public static final int view_003 = 0x7f0704a5;
		// aapt resource value: 0x7f0704a7
		public static final int view_004 = 0x7f0704a7;
		// aapt resource value: 0x7f0701b2
		public static final int view_01 = 0x7f0701b2;
		// aapt resource value: 0x7f07018b
		public static final int view_02 = 0x7f07018b;
		// aapt resource value: 0x7f070192
		public static final int view_03 = 0x7f070192;
		// aapt resource value: 0x7f070196
		public static final int view_04 = 0x7f070196;
		// aapt resource value: 0x7f0701b5
		public static final int view_05 = 0x7f0701b5;
		// aapt resource value: 0x7f07019a
		public static final int view_06 = 0x7f07019a;
		// aapt resource value: 0x7f07019b
		public static final int view_07 = 0x7f07019b;
		// aapt resource value: 0x7f07019e
		public static final int view_08 = 0x7f07019e;
		// aapt resource value: 0x7f070187
		public static final int view_09 = 0x7f070187;
		// aapt resource value: 0x7f070203
		public static final int view_1 = 0x7f070203;
		// aapt resource value: 0x7f0701ad
		public static final int view_10 = 0x7f0701ad;
		// aapt resource value: 0x7f0701a9
		public static final int view_11 = 0x7f0701a9;
		// aapt resource value: 0x7f0701a4
		public static final int view_12 = 0x7f0701a4;
		// aapt resource value: 0x7f0701a8
		public static final int view_13 = 0x7f0701a8;
		// aapt resource value: 0x7f07018c
		public static final int view_14 = 0x7f07018c;
		// aapt resource value: 0x7f070190
		public static final int view_15 = 0x7f070190;
		// aapt resource value: 0x7f07019f
		public static final int view_16 = 0x7f07019f;
		// aapt resource value: 0x7f0701a3
		public static final int view_17 = 0x7f0701a3;
		// aapt resource value: 0x7f070208
		public static final int view_2 = 0x7f070208;
		// aapt resource value: 0x7f07008b
		public static final int view_about_mine_tab = 0x7f07008b;
		// aapt resource value: 0x7f070081
		public static final int view_about_mine_tab_login = 0x7f070081;
		// aapt resource value: 0x7f070095
		public static final int view_about_profile_info_separator01 = 0x7f070095;
		// aapt resource value: 0x7f07009a
		public static final int view_about_profile_info_separator02 = 0x7f07009a;
		// aapt resource value: 0x7f07009f
		public static final int view_about_profile_info_separator03 = 0x7f07009f;
		// aapt resource value: 0x7f0700aa
		public static final int view_about_profile_info_separator04 = 0x7f0700aa;
		// aapt resource value: 0x7f0700af
		public static final int view_about_profile_info_separator05 = 0x7f0700af;
		// aapt resource value: 0x7f0700b3
		public static final int view_about_profile_info_separator06 = 0x7f0700b3;
		// aapt resource value: 0x7f0700a4
		public static final int view_about_profile_info_separator07 = 0x7f0700a4;
		// aapt resource value: 0x7f0700ae
		public static final int view_about_profile_info_separator08 = 0x7f0700ae;
		// aapt resource value: 0x7f0700a9
		public static final int view_about_profile_info_separator09 = 0x7f0700a9;
		// aapt resource value: 0x7f070090
		public static final int view_about_profile_info_separator10 = 0x7f070090;
		// aapt resource value: 0x7f07048d
		public static final int view_bottom = 0x7f07048d;
		// aapt resource value: 0x7f070503
		public static final int view_bottom_01 = 0x7f070503;
		// aapt resource value: 0x7f070505
		public static final int view_bottom_02 = 0x7f070505;
		// aapt resource value: 0x7f0700ce
		public static final int view_bottom_03 = 0x7f0700ce;
		// aapt resource value: 0x7f0700ca
		public static final int view_bottom_classic_padding = 0x7f0700ca;
		// aapt resource value: 0x7f0700c9
		public static final int view_bottom_padding = 0x7f0700c9;
		// aapt resource value: 0x7f070126
		public static final int view_center = 0x7f070126;
		// aapt resource value: 0x7f07011f
		public static final int view_center1 = 0x7f07011f;
		// aapt resource value: 0x7f0703e2
		public static final int view_cut = 0x7f0703e2;
		// aapt resource value: 0x7f070064
		public static final int view_cut_01 = 0x7f070064;
		// aapt resource value: 0x7f070069
		public static final int view_cut_02 = 0x7f070069;
		// aapt resource value: 0x7f07006e
		public static final int view_cut_03 = 0x7f07006e;
		// aapt resource value: 0x7f070072
		public static final int view_cut_04 = 0x7f070072;
		// aapt resource value: 0x7f070077
		public static final int view_cut_05 = 0x7f070077;
		// aapt resource value: 0x7f070078
		public static final int view_cut_06 = 0x7f070078;
		// aapt resource value: 0x7f07007f
		public static final int view_cut_07 = 0x7f07007f;
		// aapt resource value: 0x7f070063
		public static final int view_cut_08 = 0x7f070063;
		// aapt resource value: 0x7f0703eb
		public static final int view_cut_09 = 0x7f0703eb;
		// aapt resource value: 0x7f0701de
		public static final int view_day_list = 0x7f0701de;
		// aapt resource value: 0x7f07012d
		public static final int view_gender = 0x7f07012d;
		// aapt resource value: 0x7f070557
		public static final int view_gender_left = 0x7f070557;
		// aapt resource value: 0x7f0704ac
		public static final int view_has_id_left = 0x7f0704ac;
		// aapt resource value: 0x7f0704ad
		public static final int view_has_id_right = 0x7f0704ad;
		// aapt resource value: 0x7f0702de
		public static final int view_line = 0x7f0702de;
		// aapt resource value: 0x7f07040b
		public static final int view_profile_01 = 0x7f07040b;
		// aapt resource value: 0x7f070404
		public static final int view_profile_02 = 0x7f070404;
		// aapt resource value: 0x7f070474
		public static final int view_psy_top = 0x7f070474;
		// aapt resource value: 0x7f070223
		public static final int view_switcher = 0x7f070223;
		// aapt resource value: 0x7f070599
		public static final int view_tag_hot = 0x7f070599;
		// aapt resource value: 0x7f070598
		public static final int view_tag_hot_1 = 0x7f070598;
		// aapt resource value: 0x7f070594
		public static final int view_tag_new = 0x7f070594;
		// aapt resource value: 0x7f070593
		public static final int view_tag_new_1 = 0x7f070593;
		// aapt resource value: 0x7f070247
		public static final int view_top = 0x7f070247;
		// aapt resource value: 0x7f070414
		public static final int view_user_profile = 0x7f070414;
		// aapt resource value: 0x7f0701e1
		public static final int view_week_list = 0x7f0701e1;
		// aapt resource value: 0x7f070269
		public static final int viewfinder_view = 0x7f070269;
		// aapt resource value: 0x7f070565
		public static final int viewpager = 0x7f070565;
		// aapt resource value: 0x7f070523
		public static final int voipRichIcon = 0x7f070523;
		// aapt resource value: 0x7f0705b6
		public static final int volume_animation = 0x7f0705b6;
		// aapt resource value: 0x7f070331
		public static final int vote_layout = 0x7f070331;
		// aapt resource value: 0x7f07026d
		public static final int web_layout = 0x7f07026d;
		// aapt resource value: 0x7f07026e
		public static final int webView = 0x7f07026e;
		// aapt resource value: 0x7f070001
		public static final int webview = 0x7f070001;
		// aapt resource value: 0x7f07050c
		public static final int words_count = 0x7f07050c;
		// aapt resource value: 0x7f07026f
		public static final int wv = 0x7f07026f;
		// aapt resource value: 0x7f070571
		public static final int xxoo_hehe_xixi = 0x7f070571;
	}
	public static final class drawable {
		// aapt resource value: 0x7f020000
		public static final int add_friend_day = 0x7f020000;
		// aapt resource value: 0x7f020001
		public static final int add_friend_night = 0x7f020001;
		// aapt resource value: 0x7f020002
		public static final int append_comment_bg = 0x7f020002;
		// aapt resource value: 0x7f020003
		public static final int arrow_bottom = 0x7f020003;
		// aapt resource value: 0x7f020004
		public static final int arrow_bottom_day = 0x7f020004;
		// aapt resource value: 0x7f020005
		public static final int article_more = 0x7f020005;
		// aapt resource value: 0x7f020006
		public static final int article_more_day = 0x7f020006;
		// aapt resource value: 0x7f020007
		public static final int article_more_list = 0x7f020007;
		// aapt resource value: 0x7f020008
		public static final int article_more_white = 0x7f020008;
		// aapt resource value: 0x7f020009
		public static final int article_row_bg = 0x7f020009;
		// aapt resource value: 0x7f02000a
		public static final int article_row_bg_day = 0x7f02000a;
		// aapt resource value: 0x7f02000b
		public static final int article_selection_day = 0x7f02000b;
		// aapt resource value: 0x7f02000c
		public static final int article_selection_night = 0x7f02000c;
		// aapt resource value: 0x7f02000d
		public static final int article_unvisible = 0x7f02000d;
		// aapt resource value: 0x7f02000e
		public static final int article_unvisible_day = 0x7f02000e;
		// aapt resource value: 0x7f02000f
		public static final int at_dialog_bg = 0x7f02000f;
		// aapt resource value: 0x7f020010
		public static final int attention_tag = 0x7f020010;
		// aapt resource value: 0x7f020011
		public static final int audio_day = 0x7f020011;
		// aapt resource value: 0x7f020012
		public static final int avatar = 0x7f020012;
		// aapt resource value: 0x7f020013
		public static final int avatar_ad_default = 0x7f020013;
		// aapt resource value: 0x7f020014
		public static final int avatar_ad_default_day = 0x7f020014;
		// aapt resource value: 0x7f020015
		public static final int avatar_day = 0x7f020015;
		// aapt resource value: 0x7f020016
		public static final int avatar_default = 0x7f020016;
		// aapt resource value: 0x7f020017
		public static final int avatar_default_day = 0x7f020017;
		// aapt resource value: 0x7f020018
		public static final int avatar_loading = 0x7f020018;
		// aapt resource value: 0x7f020019
		public static final int avatar_selection = 0x7f020019;
		// aapt resource value: 0x7f02001a
		public static final int back = 0x7f02001a;
		// aapt resource value: 0x7f02001b
		public static final int back_day = 0x7f02001b;
		// aapt resource value: 0x7f02001c
		public static final int back_of_bind = 0x7f02001c;
		// aapt resource value: 0x7f02001d
		public static final int baidu = 0x7f02001d;
		// aapt resource value: 0x7f02001e
		public static final int baidu_lianhe = 0x7f02001e;
		// aapt resource value: 0x7f02001f
		public static final int bar_active = 0x7f02001f;
		// aapt resource value: 0x7f020020
		public static final int bar_active_day = 0x7f020020;
		// aapt resource value: 0x7f020021
		public static final int bar_background = 0x7f020021;
		// aapt resource value: 0x7f020022
		public static final int bar_background_day = 0x7f020022;
		// aapt resource value: 0x7f020023
		public static final int bar_effect = 0x7f020023;
		// aapt resource value: 0x7f020024
		public static final int bar_normal = 0x7f020024;
		// aapt resource value: 0x7f020025
		public static final int bar_normal_day = 0x7f020025;
		// aapt resource value: 0x7f020026
		public static final int bg = 0x7f020026;
		// aapt resource value: 0x7f020027
		public static final int bg_day = 0x7f020027;
		// aapt resource value: 0x7f020028
		public static final int bind_qq_yes = 0x7f020028;
		// aapt resource value: 0x7f020029
		public static final int bind_sina_yes = 0x7f020029;
		// aapt resource value: 0x7f02002a
		public static final int bind_weixin_yes = 0x7f02002a;
		// aapt resource value: 0x7f02002b
		public static final int birthday_bg = 0x7f02002b;
		// aapt resource value: 0x7f02002c
		public static final int birthday_triangle = 0x7f02002c;
		// aapt resource value: 0x7f02002d
		public static final int blink_bg = 0x7f02002d;
		// aapt resource value: 0x7f02002e
		public static final int boot_keybord_normal = 0x7f02002e;
		// aapt resource value: 0x7f02002f
		public static final int boot_keybord_normal_night = 0x7f02002f;
		// aapt resource value: 0x7f020030
		public static final int boot_password_active = 0x7f020030;
		// aapt resource value: 0x7f020031
		public static final int boot_password_normal = 0x7f020031;
		// aapt resource value: 0x7f020032
		public static final int border = 0x7f020032;
		// aapt resource value: 0x7f020033
		public static final int bottle_bottem_bar = 0x7f020033;
		// aapt resource value: 0x7f020034
		public static final int bottle_bottem_bar_day = 0x7f020034;
		// aapt resource value: 0x7f020035
		public static final int bottle_spray1 = 0x7f020035;
		// aapt resource value: 0x7f020036
		public static final int bottle_spray2 = 0x7f020036;
		// aapt resource value: 0x7f020037
		public static final int bottle_spray3 = 0x7f020037;
		// aapt resource value: 0x7f020038
		public static final int bottom_button_bg = 0x7f020038;
		// aapt resource value: 0x7f020039
		public static final int bottom_button_bg_night = 0x7f020039;
		// aapt resource value: 0x7f02003a
		public static final int bottom_button_high_light = 0x7f02003a;
		// aapt resource value: 0x7f02003b
		public static final int bottom_button_high_light_night = 0x7f02003b;
		// aapt resource value: 0x7f02003c
		public static final int bottom_button_seperator = 0x7f02003c;
		// aapt resource value: 0x7f02003d
		public static final int bottom_button_seperator_night = 0x7f02003d;
		// aapt resource value: 0x7f02003e
		public static final int btn_style_alert_dialog_background = 0x7f02003e;
		// aapt resource value: 0x7f02003f
		public static final int btn_style_alert_dialog_button = 0x7f02003f;
		// aapt resource value: 0x7f020040
		public static final int btn_style_alert_dialog_button_normal = 0x7f020040;
		// aapt resource value: 0x7f020041
		public static final int btn_style_alert_dialog_button_pressed = 0x7f020041;
		// aapt resource value: 0x7f020042
		public static final int btn_style_alert_dialog_cancel = 0x7f020042;
		// aapt resource value: 0x7f020043
		public static final int btn_style_alert_dialog_cancel_normal = 0x7f020043;
		// aapt resource value: 0x7f020044
		public static final int btn_style_alert_dialog_special = 0x7f020044;
		// aapt resource value: 0x7f020045
		public static final int btn_style_alert_dialog_special_normal = 0x7f020045;
		// aapt resource value: 0x7f020046
		public static final int btn_style_alert_dialog_special_pressed = 0x7f020046;
		// aapt resource value: 0x7f020047
		public static final int button_accept = 0x7f020047;
		// aapt resource value: 0x7f020048
		public static final int button_active = 0x7f020048;
		// aapt resource value: 0x7f020049
		public static final int button_active_day = 0x7f020049;
		// aapt resource value: 0x7f02004a
		public static final int button_attention = 0x7f02004a;
		// aapt resource value: 0x7f02004b
		public static final int button_bg = 0x7f02004b;
		// aapt resource value: 0x7f02004c
		public static final int button_bottom_more_day = 0x7f02004c;
		// aapt resource value: 0x7f02004d
		public static final int button_cancel = 0x7f02004d;
		// aapt resource value: 0x7f02004e
		public static final int button_change_name = 0x7f02004e;
		// aapt resource value: 0x7f02004f
		public static final int button_change_nickname = 0x7f02004f;
	}
}
