package com.ralrelin.jroklibrary.jinlun.model;

import com.routon.plsy.reader.sdk.common.Info;

/**
 * A card that ReaderPresenter read, as the reader SDK gave it.
 */
public class ReportReadIDCardEvent {
    private final Info.IDCardInfo iDCardInfo;

    public ReportReadIDCardEvent(Info.IDCardInfo iDCardInfo) {
        this.iDCardInfo = iDCardInfo;
    }

    public Info.IDCardInfo getiDCardInfo() {
        return iDCardInfo;
    }
}
