package com.taldelor.vshow;

/**
 * The live SDK's resource ids, grouped the way its views ask for them; each is the
 * generated R constant of the same name.
 */
public final class ResourceIds {

    public static final class Anim {
        public static final int ll_combo_show = R.anim.ll_combo_show;
        public static final int ll_gift_image_show = R.anim.ll_gift_image_show;
    }

    public static final class BackgroundRes {
        public static final int ll_bg_gift_indicator = R.drawable.ll_bg_gift_indicator;
        public static final int ll_gift_img_car_light = R.drawable.ll_gift_img_car_light;
        public static final int ll_gift_img_car_mov = R.drawable.ll_gift_img_car_mov;
    }

    public static final class Color2 {
        public static final int ll_colorPrimary = R.color.ll_colorPrimary;
    }

    public static final class DrawableRes {
        public static final int ll_bg_blink_text = R.drawable.ll_bg_blink_text;
        public static final int ll_bg_dialog_header_1 = R.drawable.ll_bg_dialog_header_1;
        public static final int ll_bg_dialog_header_2 = R.drawable.ll_bg_dialog_header_2;
        public static final int ll_bg_dialog_header_3 = R.drawable.ll_bg_dialog_header_3;
        public static final int ll_bg_top_10_user_1 = R.drawable.ll_bg_top_10_user_1;
        public static final int ll_bg_top_10_user_2 = R.drawable.ll_bg_top_10_user_2;
        public static final int ll_bg_top_10_user_3 = R.drawable.ll_bg_top_10_user_3;
        public static final int ll_default_icon = R.drawable.ll_default_icon;
        public static final int ll_gift_img_castle = R.drawable.ll_gift_img_castle;
        public static final int ll_gift_img_castle_burst_spark_0 = R.drawable.ll_gift_img_castle_burst_spark_0;
        public static final int ll_gift_img_castle_burst_spark_1 = R.drawable.ll_gift_img_castle_burst_spark_1;
        public static final int ll_gift_img_castle_route = R.drawable.ll_gift_img_castle_route;
        public static final int ll_gift_img_castle_route_spark_0 = R.drawable.ll_gift_img_castle_route_spark_0;
        public static final int ll_gift_img_castle_star_0 = R.drawable.ll_gift_img_castle_star_0;
        public static final int ll_gift_img_castle_star_1 = R.drawable.ll_gift_img_castle_star_1;
        public static final int ll_gift_img_plane = R.drawable.ll_gift_img_plane;
        public static final int ll_gift_img_ship = R.drawable.ll_gift_img_ship;
        public static final int ll_gift_img_ship_cloud0 = R.drawable.ll_gift_img_ship_cloud0;
        public static final int ll_gift_img_ship_cloud1 = R.drawable.ll_gift_img_ship_cloud1;
        public static final int ll_gift_img_ship_sea0 = R.drawable.ll_gift_img_ship_sea0;
        public static final int ll_gift_img_ship_sea1 = R.drawable.ll_gift_img_ship_sea1;
        public static final int ll_gift_img_ship_sun = R.drawable.ll_gift_img_ship_sun;
        public static final int ll_gift_img_ship_sun_reserve = R.drawable.ll_gift_img_ship_sun_reserve;
        public static final int ll_gift_img_spark_0 = R.drawable.ll_gift_img_spark_0;
        public static final int ll_gift_img_spark_1 = R.drawable.ll_gift_img_spark_1;
        public static final int ll_gift_img_spark_2 = R.drawable.ll_gift_img_spark_2;
        public static final int ll_gift_img_spark_3 = R.drawable.ll_gift_img_spark_3;
        public static final int ll_heart_0 = R.drawable.ll_heart_0;
        public static final int ll_heart_1 = R.drawable.ll_heart_1;
        public static final int ll_heart_10 = R.drawable.ll_heart_10;
        public static final int ll_heart_11 = R.drawable.ll_heart_11;
        public static final int ll_heart_12 = R.drawable.ll_heart_12;
        public static final int ll_heart_13 = R.drawable.ll_heart_13;
        public static final int ll_heart_14 = R.drawable.ll_heart_14;
        public static final int ll_heart_15 = R.drawable.ll_heart_15;
        public static final int ll_heart_16 = R.drawable.ll_heart_16;
        public static final int ll_heart_17 = R.drawable.ll_heart_17;
        public static final int ll_heart_18 = R.drawable.ll_heart_18;
        public static final int ll_heart_19 = R.drawable.ll_heart_19;
        public static final int ll_heart_2 = R.drawable.ll_heart_2;
        public static final int ll_heart_20 = R.drawable.ll_heart_20;
        public static final int ll_heart_21 = R.drawable.ll_heart_21;
        public static final int ll_heart_3 = R.drawable.ll_heart_3;
        public static final int ll_heart_4 = R.drawable.ll_heart_4;
        public static final int ll_heart_5 = R.drawable.ll_heart_5;
        public static final int ll_heart_6 = R.drawable.ll_heart_6;
        public static final int ll_heart_7 = R.drawable.ll_heart_7;
        public static final int ll_heart_8 = R.drawable.ll_heart_8;
        public static final int ll_heart_9 = R.drawable.ll_heart_9;
        public static final int ll_ic_default_gift = R.drawable.ll_ic_default_gift;
        public static final int ll_page_dot_normal = R.drawable.ll_page_dot_normal;
        public static final int ll_page_dot_select = R.drawable.ll_page_dot_select;
    }

    public static final class Id2 {
        public static final int alertMsg = R.id.alertMsg;
        public static final int backView = R.id.backView;
        public static final int bg_image = R.id.bg_image;
        public static final int blurring_view = R.id.blurring_view;
        public static final int close = R.id.close;
        public static final int closeButton = R.id.closeButton;
        public static final int content_list = R.id.content_list;
        public static final int content_pager = R.id.content_pager;
        public static final int content_text = R.id.content_text;
        public static final int content_view = R.id.content_view;
        public static final int dialog_header = R.id.dialog_header;
        public static final int dismissButton = R.id.dismissButton;
        public static final int downloadButton = R.id.downloadButton;
        public static final int gift_btn_charge = R.id.gift_btn_charge;
        public static final int gift_diamond_count_text = R.id.gift_diamond_count_text;
        public static final int gift_dots_layout = R.id.gift_dots_layout;
        public static final int gift_exp_text = R.id.gift_exp_text;
        public static final int gift_icon_iv = R.id.gift_icon_iv;
        public static final int gift_image = R.id.gift_image;
        public static final int gift_info = R.id.gift_info;
        public static final int gift_item_grid = R.id.gift_item_grid;
        public static final int gift_layout = R.id.gift_layout;
        public static final int gift_price_text = R.id.gift_price_text;
        public static final int gift_text_combo = R.id.gift_text_combo;
        public static final int gift_userhead = R.id.gift_userhead;
        public static final int gift_username = R.id.gift_username;
        public static final int image_view = R.id.image_view;
        public static final int image_view_center = R.id.image_view_center;
        public static final int items_layout = R.id.items_layout;
        public static final int loading_1 = R.id.loading_1;
        public static final int loading_2 = R.id.loading_2;
        public static final int moreButton = R.id.moreButton;
        public static final int nickname = R.id.nickname;
        public static final int notify_text = R.id.notify_text;
        public static final int pager_indicator = R.id.pager_indicator;
        public static final int refresh_layout = R.id.refresh_layout;
        public static final int share_btns = R.id.share_btns;
        public static final int title = R.id.title;
        public static final int user_head = R.id.user_head;
        public static final int user_level = R.id.user_level;
        public static final int user_nickname = R.id.user_nickname;
    }

    public static final class Layout {
        public static final int ll_dialog_alert = R.layout.ll_dialog_alert;
        public static final int ll_dialog_download = R.layout.ll_dialog_download;
        public static final int ll_dialog_gift = R.layout.ll_dialog_gift;
        public static final int ll_fragment_blurry = R.layout.ll_fragment_blurry;
        public static final int ll_fragment_live = R.layout.ll_fragment_live;
        public static final int ll_fragment_top_lives = R.layout.ll_fragment_top_lives;
        public static final int ll_item_gift = R.layout.ll_item_gift;
        public static final int ll_item_gift_2 = R.layout.ll_item_gift_2;
        public static final int ll_layout_flying_comment = R.layout.ll_layout_flying_comment;
        public static final int ll_layout_gift_notification = R.layout.ll_layout_gift_notification;
        public static final int ll_layout_gift_send = R.layout.ll_layout_gift_send;
        public static final int ll_layout_global_gift = R.layout.ll_layout_global_gift;
        public static final int ll_layout_share = R.layout.ll_layout_share;
        public static final int ll_layout_vip_user = R.layout.ll_layout_vip_user;
    }

    public static final class StringRes2 {
        public static final int ll_exp = R.string.ll_exp;
        public static final int ll_gift_combo_count = R.string.ll_gift_combo_count;
        public static final int ll_send_a_gift = R.string.ll_send_a_gift;
        public static final int ll_someone_send_a_gift = R.string.ll_someone_send_a_gift;
        public static final int ll_user_into_live_room = R.string.ll_user_into_live_room;
    }

    public static final class Styles {
        public static final int ll_DialogAnimation_SlideVertical = R.style.ll_DialogAnimation_SlideVertical;
    }
}
