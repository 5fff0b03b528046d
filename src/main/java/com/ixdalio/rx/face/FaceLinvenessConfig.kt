/*
 * Writes thresholds and a random set of liveness actions into the face SDK's shared FaceConfig,
 * then starts BdFaceLivenessActivity for a result. Add and RealNameAuth requests get two actions,
 * and the others get one.
 */
package com.ixdalio.rx.face

import android.app.Activity
import android.content.Intent
import com.baidu.idl.face.platform.FaceSDKManager
import com.baidu.idl.face.platform.LivenessTypeEnum
import java.util.Random

class FaceLinvenessConfig {
	companion object {
		const val FACE_LIVENESS_REQUEST_CODE = 123
	}

	/**
	 * Rebuilt by initLivenessList on every draw, and getRandomActions picks by position, so the
	 * order of entries matters.
	 */
	var livenessList: ArrayList<LivenessTypeEnum> = ArrayList()
	var isLivenessRandom = false

	private fun initLivenessList() {
		livenessList.clear()
		livenessList.add(LivenessTypeEnum.Eye)
		livenessList.add(LivenessTypeEnum.Mouth)
		livenessList.add(LivenessTypeEnum.HeadUp)
		livenessList.add(LivenessTypeEnum.HeadDown)
		livenessList.add(LivenessTypeEnum.HeadLeft)
		livenessList.add(LivenessTypeEnum.HeadRight)
		livenessList.add(LivenessTypeEnum.HeadLeftOrRight)
	}

	// 从活体检测动作中随机选出不重复的若干个，返回一个动作列表
	private fun getRandomActions(count: Int): List<LivenessTypeEnum> {
		initLivenessList()
		val livenessListTemp = ArrayList<LivenessTypeEnum>()
		val random = Random()
		// Size 7 matches the seven entries added above. A repeated index hits continue without
		// i++, so only distinct actions count. For example, with count 2, the draws 3, 3, 5 give
		// [HeadDown, HeadRight].
		val index = BooleanArray(7)
		var i = 0
		while (i < count) {
			val current = random.nextInt(7)
			if (!index[current]) {
				index[current] = true
				livenessListTemp.add(livenessList[current])
			} else {
				continue
			}
			i++
		}
		return livenessListTemp
	}

	private fun setFaceConfig(actionNum:Int) {
		// 获取faceconfig实例
		val faceConfig = FaceSDKManager.getInstance().faceConfig

		// 模糊度
		faceConfig.blurnessValue = 0.3f
		// 光照
		faceConfig.brightnessValue = 82f
		//裁剪图片高度
		faceConfig.cropHeight = 640
		// 人脸姿态角 - pitch 上下角度
		faceConfig.headPitchValue = 8
		// 人脸姿态角 - roll 平面内旋转角
		faceConfig.headRollValue = 8
		// 人脸姿态角 - yaw 水平转头角度
		faceConfig.headYawValue = 8
		// 最小人脸检测数值
		faceConfig.minFaceSize = 200
		// 非人脸判断阈值
		faceConfig.notFaceValue = 0.6f
		// 人脸遮挡阈值
		faceConfig.occlusionValue = 0.5f

		// 设置动作
		faceConfig.setLivenessTypeList(getRandomActions(actionNum))
		// Passes the flag to the SDK. It stays false unless a caller sets it before the launch.
		faceConfig.isLivenessRandom = isLivenessRandom
		// 设置faceCofig
		FaceSDKManager.getInstance().faceConfig = faceConfig
	}

	// 人脸查询并进入活体检测页面
	fun faceQueryAndStartActivity(activity: Activity, requestData:FaceRequestData) {
		if (requestData.apiType == FaceVerifyApiType.Add ||  requestData.apiType == FaceVerifyApiType.RealNameAuth) {
			setFaceConfig(2)
		}else{
			setFaceConfig(1)

		}

		// Request code 123 is the value FaceAuthorizeActivity.onActivityResult checks for.
		val intent = Intent(activity, BdFaceLivenessActivity::class.java)
		intent.putExtra(FaceKit.FACE_REQUEST_DATA, requestData)
		activity.startActivityForResult(
			intent,
			FACE_LIVENESS_REQUEST_CODE
		)
	}

}
