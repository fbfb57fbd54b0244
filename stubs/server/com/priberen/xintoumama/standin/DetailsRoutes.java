/*
 * Stands in for the app's backend (see BackendServer): one activity's details for
 * ActionDetailsActivity (Activity/GetActivityById: poster, the QR image of the activity's link,
 * reward text, description, shop stickers and pendulum) and the page that link opens
 * (/Share/Activity?id=<id>).
 */
package com.priberen.xintoumama.standin;

import com.priberen.xintoumama.bean.ActivityDetailsShareBean;

public class DetailsRoutes {

    static void register(BackendServer s) {
        s.route("Activity/GetActivityById", DetailsRoutes::activityById);
        s.page("/Share/Activity", DetailsRoutes::activityPage);
    }

    static State.ActivityItem find(Req req, int id) {
        for (State.ActivityItem item : req.state.activities) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /** The link an activity's QR code carries. */
    static String activityLink(Req req, int id) {
        return req.server.baseUrl() + "/Share/Activity?id=" + id;
    }

    /** id: the activity (HomePageBean.Id). */
    static Object activityById(Req req) {
        State.ActivityItem item = find(req, req.integer("id", 0));
        ActivityDetailsShareBean b = new ActivityDetailsShareBean();
        if (item == null) {
            b.errorCode = 1;
            b.message = "活动不存在或已结束";
            return b;
        }
        String qr = "activity_qr_" + item.id + ".png";
        if (!req.state.files.containsKey(qr)) {
            req.server.putFile(qr, Images.qr(activityLink(req, item.id), 305), "image/png");
        }
        b.errorCode = 0;
        b.message = "";
        b.WXPoster = req.server.fileUrl(item.poster);
        b.ActivityQRCode = req.server.fileUrl(qr);
        b.RewardDesc = item.rewardDesc;
        b.ActityDesc = item.desc;
        b.ShopStickers = req.server.fileUrl(item.stickers);
        b.ShopPendulum = req.server.fileUrl(item.pendulum);
        return b;
    }

    static String activityPage(Req req, String rest) {
        State.ActivityItem item = find(req, req.integer("id", 0));
        if (rest.length() > 0 || item == null) {
            throw BackendServer.error(404, "Not Found");
        }
        return AccountRoutes.html(item.name,
                "<p>" + AccountRoutes.escape(item.desc) + "</p>"
                        + "<h2>奖励说明</h2><p>" + AccountRoutes.escape(item.rewardDesc) + "</p>");
    }
}
