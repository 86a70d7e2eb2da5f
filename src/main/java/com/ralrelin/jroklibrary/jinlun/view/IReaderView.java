/*
 * Callback contract for a card reader view: it supplies the Android Context, receives typed log
 * lines, and is told when reading starts or stops, when a card is removed, and whether an ID card
 * or other card read succeeded.
 */
package com.ralrelin.jroklibrary.jinlun.view;

import android.content.Context;

import com.ralrelin.jroklibrary.jinlun.model.ReportReadIDCardEvent;

public interface IReaderView {

    void appendLog(int type, String msg);

    Context getContext();

    void onReaderStopped();

    void onGotStartReadcardResult(int iRet, boolean isStart);

    void onCardRemoved();

    void onReadIDCardFailed();

    void onReadIDCardSuccessed(ReportReadIDCardEvent event);

    void onReadACardSuccessed(byte[] type);
}
