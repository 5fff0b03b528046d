package com.ixdalio.rx.network.questionbank

/** Default success handler that ignores the result. */
internal object CollectPaperInfoIgnoreSuccess : (PaperInfoModel) -> Unit {

    /**
     * Body is empty, so the delivered paper info is discarded unused.
     */
    override fun invoke(paperInfo: PaperInfoModel) {

    }

}
