package com.ixdalio.rx.activity

/** The home page's search: searches the course catalogue. */
class GlobalSearchActivity : CourseSearchActivity()
