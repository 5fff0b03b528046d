package com.ixdalio.planmodulekotlin.entities

/** 课程讲师 */
data class Teacher(var name: String?)
