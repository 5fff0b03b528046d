/*
 * Routes a tapped message-list item or a pushed notification payload to the screen it points at.
 * Both entry points funnel into parseMessageType, which switches on a type string, starts an
 * activity for a course, topic, web page, external link, text message or order target, and reports
 * whether it handled the type. notificationMessage first decodes the JSON payload with Gson. When
 * nothing is handled, it falls back to opening MainActivity. Every intent started here carries
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from a non-activity
 * context such as the application context.
 */
package com.ixdalio.rx.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdalio.rx.activity.MainActivity;
import com.ixdalio.rx.activity.TaoCourseInfoActivity;
import com.ixdalio.rx.activity.TopicInfoActivity;
import com.ixdalio.rx.activity.WebActivity;
import com.ixdalio.rx.network.message.MessageModel;
import com.ixdalio.rx.network.message.NotificationModel;
import com.ixdalio.rx.payment.Payment;
import com.ixdalio.rx.utils.UserManager;
import com.google.gson.Gson;

public class MessageDispatcher {

    /**
     * The list kind picks the route. Plan messages always open the detail screen, notification and
     * tip messages are dispatched on their source type and business id, and other kinds do
     * nothing. The handled flag returned by parseMessageType is ignored here.
     */
    static void messageListItemClick(Context context, String type, MessageModel model) {
        switch (type) {
            case "plan_msg":
                openMessageDetail(context, model);
                break;
            case "notification_msg":
            case "tip_msg":
                parseMessageType(context, model.getSourceType(), model.getBusinessId(), model);
                break;
            default:
                break;
        }
    }

    public static void notificationMessage(Context context, String messageData) {
        if (TextUtils.isEmpty(messageData)) return;
        // Gson returns null for whitespace-only input, which the null check below catches, and
        // throws on malformed JSON.
        NotificationModel model = new Gson().fromJson(messageData, NotificationModel.class);

        if (model==null||TextUtils.isEmpty(model.getType())) return;
        // The last argument is the string "square", not a MessageModel, so a "text" notification
        // is never handled here and ends up opening MainActivity.
        boolean isHandle = parseMessageType(context, model.getType(), model.getId(), "square");

        if (!isHandle) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }

    /**
     * 解析消息类型
     *
     * @return 是否拦截
     */
    private static boolean parseMessageType(Context context, String type, String businessId, Object object) {
        switch (type) {
            case "course_info":
                if (!TextUtils.isEmpty(businessId)) {
                    context.startActivity(new Intent(context, TaoCourseInfoActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("course_id", businessId));
                    return true;
                }
                break;
            case "internal_url":
                if (!TextUtils.isEmpty(businessId)) {
                    Uri uri = Uri.parse(businessId);
                    Uri.Builder builder = uri.buildUpon();
                    if (uri.getQuery() == null || !uri.getQuery().contains("login_name")) {
                        builder.appendQueryParameter("login_name", UserManager.INSTANCE.getLoginName(context));
                    }
                    if (uri.getScheme() == null) {
                        builder.scheme("http");
                    }
                    uri = builder.build();
                    context.startActivity(new Intent(context, WebActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .putExtra("Url", uri.toString()));
                    return true;
                }
                break;
            case "topic_info":
                if (!TextUtils.isEmpty(businessId)) {
                    openTopic(context, businessId);
                    return true;
                }
            case "external_url"://外链
                if (!TextUtils.isEmpty(businessId)) {
                    Uri uri = Uri.parse(businessId);
                    Uri.Builder builder = uri.buildUpon();
                    if (uri.getQuery() != null &&
                            !uri.getQuery().contains("login_name")) {
                        builder.appendQueryParameter("login_name", UserManager.INSTANCE.getLoginName(context));
                    }
                    if (uri.getScheme() == null) {
                        builder.scheme("http");
                    }
                    uri = builder.build();
                    context.startActivity(new Intent(Intent.ACTION_VIEW).setData(uri)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    return true;
                }
                break;
            case "text":
                if (object instanceof MessageModel) {
                    openMessageDetail(context, (MessageModel) object);
                    return true;
                }
                break;
            // Reports the type as handled even when no user is logged in, so a notification of
            // this type never falls back to MainActivity.
            case "order":
                if (UserManager.INSTANCE.isLogin(context)) {
                    Payment.userOrder(context, UserManager.INSTANCE.getLoginName(context));
                }
                return true;
        }
        return false;
    }

    /**
     * Copies the title, creation time and body into extras, so the detail screen receives plain
     * values rather than the model.
     */
    private static void openMessageDetail(Context context, MessageModel object) {
        context.startActivity(new Intent(context, MessageDetailActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("TITLE", object.getTitle())
                .putExtra("TIME", object.getCreateTime())
                .putExtra("CONTENT", object.getContent()));
    }

    private static void openTopic(Context context, String businessId) {
        context.startActivity(new Intent(context, TopicInfoActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("topic_id", businessId));
    }
}
