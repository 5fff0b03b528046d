/*
 * Wraps the user-account HTTP endpoints declared in the nested Retrofit interface Api behind
 * static methods that take plain arguments and a listener from Network. Each method gets an Api
 * proxy from Network.INSTANCE.load, either with SPECIAL_URL or with the one-argument form,
 * enqueues one call, and routes the RxCallback outcome to the listener. Passwords for sign-up and
 * password change are hashed with Util.md5 and upper-cased before sending, and sign-in hashes only
 * values not already 32 characters long. Most success paths hand on the user info or list inside
 * the response model. Failures mostly reach onError as code and message joined by a space, while a
 * few methods check the body's status and call onFailure instead.
 */
package com.ixdalio.rx.network.user;

import android.content.Context;
import android.text.TextUtils;

import com.ixdalio.rx.network.BaseModel;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.Util;
import com.ixdalio.rx.network.callback.RxCallback;
import com.ixdalio.rx.network.common.Comment;
import com.ixdalio.rx.network.common.CommentModel;
import com.ixdalio.rx.network.course.CourseCategoryModel;
import com.ixdalio.rx.network.course.CourseEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public class ApiUser {

    /**
     * Base URL passed to Network.INSTANCE.load by most methods here; the calls that use the
     * one-argument load (platform ids, my courses, favourite courses, topic comments) do not pass
     * it.
     */
    private static final String SPECIAL_URL = "https://user-api.example/user/";

    /**
     * 获取平台
     *
     * @param listener
     */
    public static void platformIds(final Network.OnResponseModelListener<PlatformIdModel> listener) {
        // One of the few methods whose transport failure goes to listener.onFailure with the
        // numeric code kept separate, rather than to onError as a joined string.
        Network.INSTANCE.load(ApiUser.Api.class).platformIds().enqueue(new RxCallback<PlatformIdModel>() {
            @Override
            public void onResponse(PlatformIdModel platformIdModel) {
                listener.onSuccess(platformIdModel);
            }

            @Override
            public void onFailure(int code, String error) {
                listener.onFailure(code, error);
            }
        });
    }

    /**
     * 注册
     *
     * @param loginName
     * @param nickName
     * @param password  明文密码，方法内md5加密
     * @param code
     * @param listener
     */
    public static void signUp(String loginName, String nickName, String password,
                              String code, final Network.OnResponseModelListener<UserModel.UserInfoModel> listener) {
        // The password is always hashed here, with no length check as in signIn, so callers must
        // pass plain text. Locale.ENGLISH keeps the upper-casing independent of the device locale.
        // The four values travel as query parameters even though the request is a POST.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).signUp(loginName, nickName, Util.md5(password).toUpperCase(Locale.ENGLISH), code).enqueue(new RxCallback<UserModel>() {
            @Override
            public void onResponse(UserModel userModel) {
                // Only the nested user info reaches the listener, not the surrounding UserModel.
                listener.onSuccess(userModel.getUserInfo());
            }

            @Override
            public void onFailure(int code, String error) {
                // The code and message are joined into one string, for example code 401 and error
                // "denied" become "401 denied"; the same pattern repeats in most callbacks below.
                listener.onError(code + " " + error);
            }
        });
    }

    /**
     * 登录
     *
     * @param id
     * @param loginName
     * @param password  非32位的非空密码会在方法内md5加密
     * @param listener
     */
    public static void signIn(String id, String loginName, String password,
                              final Network.OnResponseModelListener<UserModel.UserInfoModel> listener) {
        // The length is read before the emptiness check, so password must not be null. Example:
        // "abc" (3 characters) is hashed and upper-cased; a 32-character value and the empty
        // string are sent unchanged.
        if (password.length() != 32 && !TextUtils.isEmpty(password)) {
            password = Util.md5(password).toUpperCase(Locale.ENGLISH);
        }
        // id, login name and password go as form-encoded fields, unlike signUp's query parameters.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).signIn(id, loginName, password).enqueue(new RxCallback<UserModel>() {
            @Override
            public void onResponse(UserModel userModel) {
                listener.onSuccess(userModel.getUserInfo());
            }

            @Override
            public void onFailure(int code, String error) {
                listener.onError(code + " " + error);
            }
        });
    }

    /**
     * 修改昵称
     *
     * @param loginName
     * @param nickName
     * @param listener
     */
    public static void updateNickName(String loginName, String nickName,
                                      final Network.OnResponseModelListener<UserModel.UserInfoModel> listener) {
        // Each single-field updater funnels into updateInfo with "" for every other field;
        // updateInfo drops empty values, so only the login name and the chosen field are sent.
        updateInfo(loginName, nickName, "", "", "",
                "", "", listener);
    }

    /**
     * 修改签名
     *
     * @param loginName
     * @param signature
     * @param listener
     */
    public static void updateSignature(String loginName, String signature, Network.OnResponseModelListener<UserModel.UserInfoModel> listener) {
        updateInfo(loginName, "", signature, "", "",
                "", "", listener);
    }

    /**
     * 修改性别
     *
     * @param loginName
     * @param sex
     * @param listener
     */
    public static void updateSex(String loginName, String sex, Network.OnResponseModelListener<UserModel.UserInfoModel> listener) {
        updateInfo(loginName, "", "", sex, "",
                "", "", listener);
    }

    /**
     * 修改标签
     *
     * @param loginName
     * @param tags
     * @param listener
     */
    public static void updateTags(String loginName, String tags, Network.OnResponseModelListener<UserModel.UserInfoModel> listener) {
        updateInfo(loginName, "", "", "", tags,
                "", "", listener);
    }

    /**
     * 修改头像
     *
     * @param loginName
     * @param avatarPath
     * @param listener
     */
    public static void updateAvatar(String loginName, String avatarPath, Network.OnResponseModelListener<UserModel.UserInfoModel> listener) {
        // Here the argument is a local file path, which updateInfo turns into an uploaded file
        // part rather than a text value.
        updateInfo(loginName, "", "", "", "",
                avatarPath, "", listener);
    }

    /**
     * 修改工种
     *
     * @param loginName
     * @param craft
     * @param listener
     */
    public static void updateJobType(String loginName, String craft, Network.OnResponseModelListener<UserModel.UserInfoModel> listener) {
        updateInfo(loginName, "", "", "", "",
                "", craft, listener);
    }

    /**
     * 修改用户信息，空值的项不提交
     *
     * @param loginName
     * @param nickName
     * @param signature
     * @param sex
     * @param tags
     * @param avatar    头像
     * @param craft     工种
     * @param listener
     */
    private static void updateInfo(String loginName, String nickName, String signature,
                                   String sex, String tags, String avatar, String craft,
                                   final Network.OnResponseModelListener<UserModel.UserInfoModel> listener) {
        // Builds the multipart text parts by name; a field is added only when non-empty, and
        // TextUtils.isEmpty treats null the same as "".
        Map<String, RequestBody> params = new HashMap<>();
        // The login name is always included and is not checked, so it identifies the user on every
        // update.
        params.put("login_name", RequestBody.create(MultipartBody.FORM, loginName));
        if (!TextUtils.isEmpty(nickName))
            params.put("nick_name", RequestBody.create(MultipartBody.FORM, nickName));
        if (!TextUtils.isEmpty(signature))
            params.put("signature", RequestBody.create(MultipartBody.FORM, signature));
        if (!TextUtils.isEmpty(sex))
            params.put("sex", RequestBody.create(MultipartBody.FORM, sex));
        if (!TextUtils.isEmpty(tags))
            params.put("tags", RequestBody.create(MultipartBody.FORM, tags));
        // Stays null when no avatar path is given; Retrofit leaves a null @Part out of the request
        // body.
        MultipartBody.Part avatarPart = null;
        if (!TextUtils.isEmpty(avatar)) {
            // The file is read from the given path when the body is written, so the path must
            // point to a readable file at send time.
            File file = new File(avatar);
            RequestBody requestBody = RequestBody.create(MultipartBody.FORM, file);
            // The part is named "avatar" and carries the file's own name as its filename, e.g.
            // path "/sdcard/a/face.jpg" gives filename "face.jpg".
            avatarPart = MultipartBody.Part.createFormData("avatar", file.getName(), requestBody);
        }
        if (!TextUtils.isEmpty(craft))
            params.put("craft", RequestBody.create(MultipartBody.FORM, craft));
        // Text fields go through the @PartMap and the avatar through the separate @Part, matching
        // the two parameters of Api.updateInfo.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).updateInfo(params, avatarPart).enqueue(new RxCallback<UserModel>() {
            @Override
            public void onResponse(UserModel userModel) {
                listener.onSuccess(userModel.getUserInfo());
            }

            @Override
            public void onFailure(int code, String error) {
                listener.onError(code + " " + error);
            }
        });
    }

    /**
     * 修改密码
     *
     * @param loginName
     * @param oldPass
     * @param newPass
     * @param listener
     */
    public static void updatePassword(String loginName, String oldPass, String newPass,
                                      final Network.OnResponseModelListener<UserModel.UserInfoModel> listener) {
        // Both old and new passwords are hashed and upper-cased unconditionally, so callers pass
        // plain text for each.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).updatePassword(loginName,
                Util.md5(oldPass).toUpperCase(Locale.ENGLISH),
                Util.md5(newPass).toUpperCase(Locale.ENGLISH)).enqueue(new RxCallback<UserModel>() {
            @Override
            public void onResponse(UserModel userModel) {
                listener.onSuccess(userModel.getUserInfo());
            }

            @Override
            public void onFailure(int code, String error) {
                listener.onError(code + " " + error);
            }
        });
    }

    /**
     * 切换平台
     *
     * @param loginName 用户名
     * @param platformId 平台id
     * @param listener
     */
    public static void updatePlatform(String loginName, String platformId,
                                      final Network.OnResponseModelListener<UserModel.UserInfoModel> listener) {
        // Sends login name and platform id as form fields; the refreshed user info comes back on
        // success.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).updatePlatform(loginName, platformId)
                .enqueue(new RxCallback<UserModel>() {
                    @Override
                    public void onResponse(UserModel userModel) {
                        listener.onSuccess(userModel.getUserInfo());
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        listener.onError(code + " " + error);
                    }
                });
    }

    /**
     * 获取用户信息
     *
     * @param loginName
     * @param listener
     */
    public static void info(String loginName, final Network.OnResponseModelListener<UserModel> listener) {
        // Unlike the other user methods, the whole UserModel is passed to the listener rather than
        // just its user info.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).info(loginName).enqueue(new RxCallback<UserModel>() {
            @Override
            public void onResponse(UserModel userModel) {
                listener.onSuccess(userModel);
            }

            @Override
            public void onFailure(int code, String error) {
                listener.onError(code + " " + error);
            }
        });
    }

    /**
     * 我的课程
     *
     * @param loginName 用户名
     * @param listener
     */
    public static void myCourse(String loginName, final int offset, final Network.OnResponseListListener<CourseEntity> listener) {
        // Page size is fixed at 10 and offset goes straight to page_offset; the goodsType value is
        // a fixed constant the caller cannot change.
        Network.INSTANCE.load(ApiUser.Api.class).myCourses(loginName, "016003", offset, 10).enqueue(new RxCallback<MineCourseModel>() {
            @Override
            public void onResponse(MineCourseModel mineCourseModel) {
                // Delivers only the list from the model, so paging totals are not passed on.
                listener.onSuccess(mineCourseModel.getList());
            }

            @Override
            public void onFailure(int code, String error) {
                listener.onError(code + " " + error);
            }
        });
    }

    /**
     * 我收藏的课程
     *
     * @param loginName
     * @param offset
     * @param listener
     */
    public static void myFavorCourses(String loginName, final int offset, final Network.OnResponseListListener<CourseEntity> listener) {
        // Same paging as myCourse, fixed size 10, but with no goods type and through the
        // one-argument load.
        Network.INSTANCE.load(ApiUser.Api.class).myFavorCourses(loginName, offset, 10).enqueue(new RxCallback<MineCourseModel>() {
            @Override
            public void onResponse(MineCourseModel mineCourseModel) {
                listener.onSuccess(mineCourseModel.getList());
            }

            @Override
            public void onFailure(int code, String error) {
                listener.onError(code + " " + error);
            }
        });
    }

    /**
     * 我的帖子评论
     *
     * @param loginName
     * @param offset
     * @param listener
     */
    public static void myTopicComments(String loginName, final int offset, final Network.OnResponseListListener<Comment> listener) {
        // Topic comments for the user, again paged by offset with a fixed size of 10; only the
        // comment list is delivered.
        Network.INSTANCE.load(ApiUser.Api.class).myTopicComments(loginName, offset, 10).enqueue(new RxCallback<CommentModel>() {
            @Override
            public void onResponse(CommentModel commentModel) {
                listener.onSuccess(commentModel.getList());
            }

            @Override
            public void onFailure(int code, String error) {
                listener.onError(code + " " + error);
            }
        });
    }

    /**
     * 签到
     *
     * @param loginName
     * @param listener
     */
    public static void blockIn(String loginName, final Network.OnResponseBaseListener listener) {
        // Calls the clock_in endpoint; the response body is ignored and any success reaches the
        // listener as a plain onSuccess with no data.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).clockIn(loginName).enqueue(new RxCallback<BaseModel>() {
            @Override
            public void onResponse(BaseModel serverModel) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(int code, String error) {
                listener.onError(code + " " + error);
            }
        });
    }

    /**
     * 绑定手机号
     *
     * @param loginName
     * @param mobile
     * @param code
     * @param listener
     */
    public static void bindMobile(String loginName, String mobile, String code, final Network.OnResponseModelListener<UserModel.UserInfoModel> listener) {
        // Sends login name, mobile number and SMS code as form fields; the updated user info is
        // delivered on success.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).bindMobile(loginName, mobile, code).enqueue(new RxCallback<UserModel>() {
            @Override
            public void onResponse(UserModel userModel) {
                listener.onSuccess(userModel.getUserInfo());
            }

            @Override
            public void onFailure(int code, String error) {
                listener.onError(code + " " + error);
            }
        });
    }

    /**
     * 更改手机号
     *
     * @param loginName
     * @param mobile
     * @param code
     * @param listener
     */
    public static void updateMobile(String loginName, String mobile, String code, final Network.OnResponseModelListener<UserModel.UserInfoModel> listener) {
        // Same fields and result handling as bindMobile but posted to the update_mobile path.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).updateMobile(loginName, mobile, code).enqueue(new RxCallback<UserModel>() {
            @Override
            public void onResponse(UserModel userModel) {
                listener.onSuccess(userModel.getUserInfo());
            }

            @Override
            public void onFailure(int code, String error) {
                listener.onError(code + " " + error);
            }
        });
    }

    /**
     * 获取职业岗位/课程分类
     *
     * @param context
     * @param onResponseListListener
     */
    public static void courseCategories(Context context, final Network.OnResponseListListener<CourseCategoryModel.ListModel> onResponseListListener) {
        // The request is keyed by the device id from Util.getDeviceId, not by a user name.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).courseCategories(Util.getDeviceId(context))
                .enqueue(new RxCallback<CourseCategoryModel>() {
                    @Override
                    public void onResponse(CourseCategoryModel courseCategory) {
                        onResponseListListener.onSuccess(courseCategory.getList());
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        onResponseListListener.onError(code + " " + error);
                    }
                });
    }

    /**
     * 工种列表
     *
     * @param onResponseListListener
     */
    public static void titleList(final Network.OnResponseListListener<CourseCategoryModel.ListModel> onResponseListListener) {
        // Takes no arguments; the response shares CourseCategoryModel with courseCategories, and
        // only its list is delivered.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).titleList()
                .enqueue(new RxCallback<CourseCategoryModel>() {
                    @Override
                    public void onResponse(CourseCategoryModel courseCategory) {
                        onResponseListListener.onSuccess(courseCategory.getList());
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        onResponseListListener.onError(code + " " + error);
                    }
                });
    }

    /**
     * 保存该用户工种
     *
     * @param context
     * @param titleId
     * @param onResponseBaseListener
     */
    public static void saveUserTitle(Context context, String userName, String titleId, final Network.OnResponseBaseListener onResponseBaseListener) {
        // Saves a title id and sends the category field as an empty string.
        saveCourseCategories(context, userName, titleId, "", onResponseBaseListener);
    }

    /**
     * 保存该用户课程分类
     *
     * @param context
     * @param categories
     * @param onResponseBaseListener
     */
    public static void saveUserCourseCategories(Context context, String userName, String categories, final Network.OnResponseBaseListener onResponseBaseListener) {
        // Saves categories and sends the title id field as an empty string.
        saveCourseCategories(context, userName, "", categories, onResponseBaseListener);
    }

    /**
     * 保存该用户课程类型或工种，按设备id提交
     *
     * @param context
     * @param titleId                // 工种id
     * @param userName                // 用户名
     * @param categories             // 课程类别id
     * @param onResponseBaseListener
     */
    private static void saveCourseCategories(Context context, String userName, String titleId, String categories, final Network.OnResponseBaseListener onResponseBaseListener) {
        // Submits by device id only; the userName parameter is not part of the request.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).saveCourseCategories(Util.getDeviceId(context), titleId, categories)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel baseModel) {
                        onResponseBaseListener.onSuccess();
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        onResponseBaseListener.onError(code + " " + error);
                    }
                });
    }

    /**
     * 验证码
     *
     * @param mobile
     * @param smsCode
     * @param type
     * @param onResponseBaseListener
     */
    public static void verificationCode(String smsCode, String mobile, String type, final Network.OnResponseBaseListener onResponseBaseListener) {
        // Parameter order is smsCode first, then mobile, unlike the Javadoc order; the values go
        // to form fields of the same names.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).verificationCode(smsCode, mobile, type)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel baseModel) {
                        // A null listener makes a successful HTTP response be dropped without
                        // notice.
                        if (onResponseBaseListener != null) {
                            // A status of 0 in the body counts as success; any other status is
                            // reported through onFailure together with the server's message.
                            if (baseModel.getStatus() == 0) {
                                onResponseBaseListener.onSuccess();
                            } else {
                                onResponseBaseListener.onFailure(baseModel.getStatus(), baseModel.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        // Transport failures keep their code and message separate here, matching
                        // the status-based failure above.
                        onResponseBaseListener.onFailure(code, error);
                    }
                });
    }

    /**
     * 重设密码
     *
     * @param newPassword
     * @param mobile
     * @param onResponseBaseListener
     */
    public static void resetPassword(String newPassword, String mobile, final Network.OnResponseBaseListener onResponseBaseListener) {
        // The new password is sent as given, with no hashing in this method, together with the
        // mobile number.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).resetPassword(newPassword, mobile)
                .enqueue(new RxCallback<BaseModel>() {
                    @Override
                    public void onResponse(BaseModel baseModel) {
                        if (onResponseBaseListener != null) {
                            // Same rule as verificationCode: status 0 is success, anything else
                            // goes to onFailure with the body's message.
                            if (baseModel.getStatus() == 0) {
                                onResponseBaseListener.onSuccess();
                            } else {
                                onResponseBaseListener.onFailure(baseModel.getStatus(), baseModel.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        onResponseBaseListener.onFailure(code, error);
                    }
                });
    }

    /**
     * 获取工种类型
     *
     * @param currentPage 当前页数
     * @param pageSize 分页大小
     * @param onResponseListListener 回调
     */
    public static void requestJobType(int currentPage, int pageSize, final Network.OnResponseModelListener<JobTypeModel> onResponseListListener) {
        // Paging is by page number and size chosen by the caller, not by offset as in the list
        // methods above.
        Network.INSTANCE.load(ApiUser.Api.class, SPECIAL_URL).getJobType(currentPage, pageSize).enqueue(new RxCallback<JobTypeModel>() {
            @Override
            public void onResponse(JobTypeModel jobTypeModel) {
                // The whole JobTypeModel is delivered only when its status is 0; otherwise the
                // status and message go to onFailure.
                if (jobTypeModel.getStatus() == 0) {
                    onResponseListListener.onSuccess(jobTypeModel);
                } else {
                    onResponseListListener.onFailure(jobTypeModel.getStatus(), jobTypeModel.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String error) {
                onResponseListListener.onFailure(code, error);
            }
        });
    }

    interface Api {
        /**
         * 获取平台id和name
         *
         * @return
         */
        @GET("webPlatformList")
        Call<PlatformIdModel> platformIds();

        /**
         * 注册
         *
         * @param loginName
         * @param nickName
         * @param password  （md5加密）
         * @param smsCode
         * @return
         */
        @POST("sign_up")
        Call<UserModel> signUp(@Query("login_name") String loginName,
                               @Query("nick_name") String nickName,
                               @Query("password") String password,
                               @Query("sms_code") String smsCode);

        /**
         * 登录
         *
         * @param id
         * @param loginName
         * @param password  （md5加密）
         * @return
         */
        @FormUrlEncoded()
        @POST("sign_in")
        Call<UserModel> signIn(@Field("id") String id,
                               @Field("login_name") String loginName,
                               @Field("password") String password);

        /**
         * 修改信息
         *
         * @return
         */
        @Multipart()
        @POST("update_user")
        Call<UserModel> updateInfo(@PartMap Map<String, RequestBody> params,
                                   @Part MultipartBody.Part avatar);

        /**
         * 修改密码
         *
         * @param loginName
         * @param oldPassword (md5加密)
         * @param newPassword (md5加密)
         * @return
         */
        @FormUrlEncoded()
        @POST("change_password")
        Call<UserModel> updatePassword(@Field("login_name") String loginName,
                                       @Field("old_pass") String oldPassword,
                                       @Field("new_pass") String newPassword);

        /**
         * 切换平台
         *
         * @param loginName
         * @param platformId
         * @return
         */
        @FormUrlEncoded()
        @POST("switch_platform")
        Call<UserModel> updatePlatform(@Field("login_name") String loginName,
                                       @Field("platform_id") String platformId);

        /**
         * 获取用户信息
         *
         * @param loginName
         * @return
         */
        @GET("my_info")
        Call<UserModel> info(@Query("login_name") String loginName);

        /**
         * 我的课程
         *
         * @param loginName
         * @param page_offset
         * @param page_size
         * @return
         */
        @GET("my_courses")
        Call<MineCourseModel> myCourses(@Query("login_name") String loginName,
                                        @Query("goodsType") String goodsType,
                                        @Query("page_offset") int page_offset,
                                        @Query("page_size") int page_size);

        /**
         * 我收藏的课程
         *
         * @param loginName
         * @param page_offset
         * @param page_size
         * @return
         */
        @GET("my_favor_course")
        Call<MineCourseModel> myFavorCourses(@Query("login_name") String loginName,
                                             @Query("page_offset") int page_offset,
                                             @Query("page_size") int page_size);

        /**
         * 我的帖子评论
         *
         * @param loginName
         * @param page_offset
         * @param page_size
         * @return
         */
        @GET("my_topic_comments")
        Call<CommentModel> myTopicComments(@Query("login_name") String loginName,
                                           @Query("page_offset") int page_offset,
                                           @Query("page_size") int page_size);

        /**
         * 签到
         *
         * @param loginName
         * @return
         */
        @FormUrlEncoded
        @POST("clock_in")
        Call<BaseModel> clockIn(@Field("login_name") String loginName);

        /**
         * 绑定手机号
         *
         * @param mobile
         * @param loginName
         * @param code
         * @return
         */
        @FormUrlEncoded
        @POST("bind_mobile")
        Call<UserModel> bindMobile(@Field("login_name") String loginName,
                                   @Field("mobile") String mobile,
                                   @Field("sms_code") String code);

        /**
         * 更改/设置手机号
         *
         * @param loginName
         * @param mobile
         * @param code
         * @return
         */
        @FormUrlEncoded
        @POST("update_mobile")
        Call<UserModel> updateMobile(@Field("login_name") String loginName,
                                     @Field("mobile") String mobile,
                                     @Field("sms_code") String code);

        /**
         * 获取课程类别/职业岗位
         *
         * @param deviceId
         * @return
         */
        @GET("courseCategories")
        Call<CourseCategoryModel> courseCategories(@Query("deviceId") String deviceId);

        /**
         * 工种列表
         *
         * @return
         */
        @GET("titleList")
        Call<CourseCategoryModel> titleList();

        /**
         * 保存该用户课程类型或工种
         *
         * @param deviceId
         * @param ca
         * @param titleId
         * @return
         */
        @FormUrlEncoded
        @POST("saveCourseCategories")
        Call<BaseModel> saveCourseCategories(@Field("deviceId") String deviceId,
                                             @Field("titleId") String titleId,
                                             @Field("categories") String ca);

        /**
         * 验证码接口
         *
         * @param smsCode
         * @param mobile
         * @param type
         * @return
         */
        @FormUrlEncoded
        @POST("verifySmsCode")
        Call<BaseModel> verificationCode(@Field("smsCode") String smsCode,
                                         @Field("mobile") String mobile,
                                         @Field("type") String type);

        /**
         * 重设密码
         *
         * @param newPassword
         * @param mobile
         * @return
         */
        @FormUrlEncoded
        @POST("resetPassword")
        Call<BaseModel> resetPassword(@Field("newPassword") String newPassword,
                                      @Field("mobile") String mobile);

        /**
         * 获取工种类型
         *
         * @param currentPage
         * @param pageSize
         * @return
         */
        @GET("craftList")
        Call<JobTypeModel> getJobType(@Query("currentPage") int currentPage,@Query("pageSize") int pageSize);
    }
}
