/*
 * Entry points for face checks. Most of them store a callback in
 * FaceAuthorizeActivity.faceListener, then start that activity with a FaceRequestData of the
 * matching apiType. courseVideoPlayingVerify instead starts the liveness screen directly from the
 * caller, so the result goes to the caller's own onActivityResult.
 */
package com.ixdalio.rx.face

import android.app.Activity
import android.content.Context
import android.content.Intent

object FaceKit {
	const val FACE_REQUEST_DATA = "FaceRequestData"

	/**
	 * 扫码验证人脸
	 */
	fun scanVerify(context: Context,token:String) {
		// Resetting to a no-op stops a callback left by an earlier login or realNameAuth from
		// firing for this flow.
		FaceAuthorizeActivity.faceListener = {}
		context.startActivity(Intent(context, FaceAuthorizeActivity::class.java).apply {
			putExtra(
				FACE_REQUEST_DATA,
				FaceRequestData(apiType = FaceVerifyApiType.ScanVerify,token = token)
			)
		})
	}

	/**
	 * 用户登录人脸验证
	 */
	fun login(context: Context,callback:(Boolean)->Unit){
		// The callback lives in a static field, so the next FaceKit call replaces it.
		FaceAuthorizeActivity.faceListener=callback
		context.startActivity(Intent(context, FaceAuthorizeActivity::class.java).apply {
			putExtra(
				FACE_REQUEST_DATA,
				FaceRequestData(apiType = FaceVerifyApiType.Verify)
			)
		})
	}

	/**
	 * 录入人脸数据
	 */
	fun register(context: Context){
		FaceAuthorizeActivity.faceListener = {}
		context.startActivity(Intent(context, FaceAuthorizeActivity::class.java).apply {
			putExtra(
				FACE_REQUEST_DATA,
				FaceRequestData(apiType = FaceVerifyApiType.Add)
			)
		})
	}

	/**
	 * 实名认证
	 */
	fun realNameAuth(context: Context,realName:String,id:String,callback:(Boolean)->Unit){
		FaceAuthorizeActivity.faceListener=callback
		context.startActivity(Intent(context, FaceAuthorizeActivity::class.java).apply {
			putExtra(
				FACE_REQUEST_DATA,
				FaceRequestData(apiType = FaceVerifyApiType.RealNameAuth,realName = realName,idCard = id)
			)
		})
	}
	/**
	 * 课程视频播放-人脸校验
	 */
	fun courseVideoPlayingVerify(activity: Activity,courseId: String,sectionId:String,playPosition:Int,packageId:String,studyId:String,type:String="",examId:String="") {
		// The caller must check FACE_LIVENESS_REQUEST_CODE in its own onActivityResult, because
		// this path skips the consent screen.
		FaceLinvenessConfig().faceQueryAndStartActivity(activity,FaceRequestData(apiType = FaceVerifyApiType.VideoPlayingVerify,courseId = courseId,sectionId = sectionId,playPosition=playPosition,packageId=packageId,studyId=studyId,type=type,examId=examId))
	}

}
