package com.ixdalio.rx.network.questionbank

/** Default success handler that ignores the result. */
internal object ChapterPaperInfoIgnoreSuccess : (PaperInfoModel) -> Unit {

    /**
     * Body is empty, so the delivered paper info is discarded unused.
     */
    override fun invoke(paperInfo: PaperInfoModel) {

    }

}
