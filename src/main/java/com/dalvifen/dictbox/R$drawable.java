/*
 * Holds the integer IDs of the app's drawable resources, one constant per image or icon that
 * views, buttons and menus refer to. Each value packs the package byte 0x7f, the type byte 0x08
 * shared by every drawable here and a 16-bit entry index. Code passes these IDs to Android calls
 * that load or set a drawable, and the ID is resolved to an actual drawable through the app's
 * resources at run time.
 */
package com.dalvifen.dictbox;

public final class R$drawable {
    /**
     * Names are listed in alphabetical order, and the entry indices rise in the same order, from
     * 0x005c here to 0x0134 on the last field.
     */
    public static final int app_loading                   = 0x7f08005c;
    public static final int bar_background                = 0x7f080060;
    public static final int blue_button_background        = 0x7f080061;
    public static final int bookmark_color                = 0x7f080062;
    public static final int bookmarks_color               = 0x7f080063;
    public static final int border                        = 0x7f080064;
    public static final int button                        = 0x7f080065;
    public static final int button_pressed                = 0x7f080066;
    public static final int button_style                  = 0x7f080067;
    public static final int button_text_color             = 0x7f080068;
    public static final int clear_color                   = 0x7f080069;
    public static final int cursor_color                  = 0x7f080080;
    public static final int flat_button_color             = 0x7f080087;
    public static final int google_play                   = 0x7f08008a;
    /**
     * The ic_action_ names form a group of icons. Suffixes such as _blue, _white, _light and _dark
     * each name a separate resource with its own ID, so choosing another variant of an icon means
     * referring to another constant.
     */
    public static final int ic_action_add                 = 0x7f08008d;
    public static final int ic_action_android_app         = 0x7f08008e;
    public static final int ic_action_bank_blue           = 0x7f08008f;
    public static final int ic_action_book                = 0x7f080090;
    public static final int ic_action_bookmark_blue       = 0x7f080091;
    public static final int ic_action_bookmark_white      = 0x7f080092;
    public static final int ic_action_camera              = 0x7f080093;
    public static final int ic_action_camera_blue         = 0x7f080094;
    public static final int ic_action_camera_color        = 0x7f080095;
    public static final int ic_action_cancel              = 0x7f080096;
    public static final int ic_action_cancel_light        = 0x7f080097;
    public static final int ic_action_close               = 0x7f080098;
    public static final int ic_action_close_dark          = 0x7f080099;
    public static final int ic_action_collapse            = 0x7f08009a;
    public static final int ic_action_collapse_light      = 0x7f08009b;
    public static final int ic_action_copy                = 0x7f08009c;
    public static final int ic_action_copy_paste          = 0x7f08009d;
    public static final int ic_action_download            = 0x7f08009e;
    public static final int ic_action_download_dict       = 0x7f08009f;
    public static final int ic_action_download_done       = 0x7f0800a0;
    public static final int ic_action_download_offline    = 0x7f0800a1;
    public static final int ic_action_download_stop       = 0x7f0800a2;
    public static final int ic_action_edit                = 0x7f0800a3;
    public static final int ic_action_edit_row            = 0x7f0800a4;
    public static final int ic_action_expand              = 0x7f0800a5;
    public static final int ic_action_expand_light        = 0x7f0800a6;
    public static final int ic_action_facebook            = 0x7f0800a7;
    public static final int ic_action_finger_black        = 0x7f0800a8;
    public static final int ic_action_finger_white        = 0x7f0800a9;
    public static final int ic_action_floating            = 0x7f0800aa;
    public static final int ic_action_floating_speak      = 0x7f0800ab;
    public static final int ic_action_full_screen         = 0x7f0800ac;
    public static final int ic_action_gallery_color       = 0x7f0800ad;
    public static final int ic_action_google_voice        = 0x7f0800ae;
    public static final int ic_action_history             = 0x7f0800af;
    public static final int ic_action_lang                = 0x7f0800b0;
    public static final int ic_action_list                = 0x7f0800b1;
    public static final int ic_action_list_blue           = 0x7f0800b2;
    public static final int ic_action_list_white          = 0x7f0800b3;
    public static final int ic_action_live_translate      = 0x7f0800b4;
    public static final int ic_action_managedict          = 0x7f0800b5;
    public static final int ic_action_menu_blue           = 0x7f0800b6;
    public static final int ic_action_menu_white          = 0x7f0800b7;
    public static final int ic_action_message             = 0x7f0800b8;
    public static final int ic_action_microphone          = 0x7f0800b9;
    public static final int ic_action_minus               = 0x7f0800ba;
    public static final int ic_action_moreapp             = 0x7f0800bb;
    public static final int ic_action_move                = 0x7f0800bc;
    public static final int ic_action_next_item           = 0x7f0800bd;
    public static final int ic_action_next_item_light     = 0x7f0800be;
    public static final int ic_action_openapp             = 0x7f0800bf;
    public static final int ic_action_pause_blue          = 0x7f0800c0;
    public static final int ic_action_pause_white         = 0x7f0800c1;
    public static final int ic_action_play_blue           = 0x7f0800c2;
    public static final int ic_action_play_white          = 0x7f0800c3;
    /**
     * As a worked reading, 0x7f0800c4 splits into package 0x7f, type 0x08 and entry 0x00c4, which
     * is 196 in decimal.
     */
    public static final int ic_action_plus                = 0x7f0800c4;
    public static final int ic_action_previous_item       = 0x7f0800c5;
    public static final int ic_action_previous_item_light = 0x7f0800c6;
    public static final int ic_action_privacy             = 0x7f0800c7;
    public static final int ic_action_quick_search_blue   = 0x7f0800c8;
    public static final int ic_action_rating              = 0x7f0800c9;
    public static final int ic_action_redownload          = 0x7f0800ca;
    public static final int ic_action_reminder            = 0x7f0800cb;
    public static final int ic_action_resize              = 0x7f0800cc;
    public static final int ic_action_search_white        = 0x7f0800cd;
    public static final int ic_action_setting             = 0x7f0800ce;
    public static final int ic_action_share               = 0x7f0800cf;
    public static final int ic_action_share_light         = 0x7f0800d0;
    public static final int ic_action_show_language       = 0x7f0800d1;
    public static final int ic_action_slide_show          = 0x7f0800d2;
    public static final int ic_action_speaker_blue_big    = 0x7f0800d3;
    public static final int ic_action_speaker_grey_big    = 0x7f0800d4;
    public static final int ic_action_star_0              = 0x7f0800d5;
    public static final int ic_action_star_0_dark         = 0x7f0800d6;
    public static final int ic_action_star_0_dark_blur    = 0x7f0800d7;
    public static final int ic_action_star_10             = 0x7f0800d8;
    public static final int ic_action_star_light          = 0x7f0800d9;
    public static final int ic_action_switch              = 0x7f0800da;
    public static final int ic_action_sync                = 0x7f0800db;
    public static final int ic_action_tick                = 0x7f0800dc;
    public static final int ic_action_tick_blue           = 0x7f0800dd;
    public static final int ic_action_tick_green          = 0x7f0800de;
    public static final int ic_action_to_right            = 0x7f0800df;
    public static final int ic_action_translate_blue      = 0x7f0800e0;
    public static final int ic_action_trash               = 0x7f0800e1;
    public static final int ic_action_vmore               = 0x7f0800e2;
    public static final int ic_action_volume_on           = 0x7f0800e3;
    public static final int ic_action_volume_on_blue      = 0x7f0800e4;
    public static final int ic_action_volume_on_light     = 0x7f0800e5;
    public static final int ic_action_web_site            = 0x7f0800e6;
    public static final int ic_action_web_site_light      = 0x7f0800e7;
    /**
     * The ic_icon_ names form a second icon group that is set apart from ic_action_ only by its
     * prefix. Their IDs continue the same rising index sequence.
     */
    public static final int ic_icon_baidu                 = 0x7f0800e9;
    public static final int ic_icon_bing                  = 0x7f0800ea;
    public static final int ic_icon_circle                = 0x7f0800eb;
    public static final int ic_icon_error                 = 0x7f0800ec;
    public static final int ic_icon_firebase              = 0x7f0800ed;
    public static final int ic_icon_flash_off             = 0x7f0800ee;
    public static final int ic_icon_flash_on              = 0x7f0800ef;
    public static final int ic_icon_glosbe                = 0x7f0800f0;
    public static final int ic_icon_google                = 0x7f0800f1;
    public static final int ic_icon_lock_camera           = 0x7f0800f2;
    public static final int ic_icon_papago                = 0x7f0800f3;
    public static final int ic_icon_unlock_camera         = 0x7f0800f4;
    public static final int ic_icon_yandex                = 0x7f0800f5;
    public static final int ic_launcher                   = 0x7f0800f6;
    public static final int ic_spinner_triangle           = 0x7f0800fa;
    public static final int ic_statusbar                  = 0x7f0800fb;
    /**
     * Every field here is a static final int with a constant initializer, so Java copies the value
     * into each class that uses it, and the value can serve as a switch case label. A changed
     * value reaches those classes only when they are recompiled.
     */
    public static final int img_checked                   = 0x7f0800fc;
    public static final int light_blue_gradient           = 0x7f0800fd;
    public static final int list_item_selector            = 0x7f0800fe;
    public static final int live_translation              = 0x7f0800ff;
    public static final int loading                       = 0x7f080100;
    public static final int next_item_color               = 0x7f080105;
    public static final int no_image                      = 0x7f080106;
    public static final int online_dicts_color            = 0x7f080113;
    public static final int popup_bounding                = 0x7f080114;
    public static final int previous_item_color           = 0x7f080115;
    public static final int product_logo_144dp            = 0x7f080116;
    public static final int rect_bounding_item            = 0x7f080119;
    public static final int rounded_rect_background       = 0x7f08011a;
    public static final int speak_live_translate          = 0x7f08011f;
    public static final int speaker_color                 = 0x7f080120;
    public static final int speaker_color_flashcard       = 0x7f080121;
    public static final int star_color                    = 0x7f080122;
    public static final int sub_button_selector           = 0x7f080123;
    public static final int translator_popup_bounding     = 0x7f080126;
    public static final int upgrade_now_button_selector   = 0x7f080133;
    public static final int view_dropshadow               = 0x7f080134;

    /**
     * The private constructor prevents instances, leaving the class as a pure holder of drawable
     * IDs.
     */
    private R$drawable() {
    }
}
