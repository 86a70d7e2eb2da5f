/*
 * Tests ReaderPresenter on its own, using a stub IReaderView that records each callback as a word
 * in heard. The stub reader gives the card placed with placeCard, and removeCard takes it away.
 * The final exact list shows that each event is reported once, in order, and that nothing is
 * reported after the stop.
 */
package com.ralrelin.jroklibrary.jinlun.presenter;

import android.content.Context;

import com.ralrelin.jroklibrary.ScreenTest;
import com.ralrelin.jroklibrary.jinlun.JinLunReadCardActivityTest;
import com.ralrelin.jroklibrary.jinlun.model.DeviceParamBean;
import com.ralrelin.jroklibrary.jinlun.model.ReportReadIDCardEvent;
import com.ralrelin.jroklibrary.jinlun.view.IReaderView;
import com.routon.plsy.reader.sdk.blt.BluetoothReader;
import com.routon.plsy.reader.sdk.common.Info;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ReaderPresenterTest extends ScreenTest {
    /**
     * Callbacks may arrive from the presenter's own thread, so each step waits for its entry
     * before going on.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * appendLog and onReadACardSuccessed add nothing, so only the callbacks under test show up in
     * the list.
     */
    private final IReaderView view = new IReaderView() {
        public void appendLog(int type, String msg) {
        }

        public Context getContext() {
            return app;
        }

        public void onReaderStopped() {
            heard.add("stopped");
        }

        public void onGotStartReadcardResult(int iRet, boolean isStart) {
            // A result of zero or more counts as connected; any negative result counts as failed.
            heard.add(iRet >= 0 ? "connected" : "failed");
        }

        public void onCardRemoved() {
            heard.add("removed");
        }

        public void onReadIDCardFailed() {
            heard.add("unreadable");
        }

        public void onReadIDCardSuccessed(ReportReadIDCardEvent event) {
            heard.add("read " + event.getiDCardInfo().id);
        }

        public void onReadACardSuccessed(byte[] type) {
        }
    };

    /**
     * Turns on read_b and puts the Bluetooth device in user_obj, which is the field the start
     * result depends on in these tests.
     */
    private static DeviceParamBean params(Object device) {
        DeviceParamBean params = new DeviceParamBean();
        params.setRead_b(true);
        params.setUser_obj(device);
        return params;
    }

    @Test
    public void withoutABluetoothDeviceTheStartFails() throws Exception {
        // With a null device as the user object, the start reports failure.
        new ReaderPresenter(view).startReadcard(params(null));
        waitFor(() -> heard.contains("failed"));
    }

    @Test
    public void reportsEachCardOnceItsRemovalAndTheStop() throws Exception {
        ReaderPresenter presenter = new ReaderPresenter(view);
        presenter.startReadcard(params(device("JL", MAC)));
        waitFor(() -> heard.contains("connected"));

        Info.IDCardInfo unreadable = JinLunReadCardActivityTest.card("20200102", "20300102");
        // A null photo makes this card unreadable, so the presenter reports a failure for it.
        unreadable.photo = null;
        BluetoothReader.placeCard(unreadable);
        waitFor(() -> heard.contains("unreadable"));
        BluetoothReader.removeCard();
        waitFor(() -> heard.contains("removed"));
        BluetoothReader.placeCard(JinLunReadCardActivityTest.card("20200102", "20300102"));
        waitFor(() -> heard.contains("read 110101199001011234"));
        // This gives the presenter time for more polls. If it reported the same card again, a
        // duplicate entry would appear in the final list.
        Thread.sleep(500);

        presenter.stopReadcard();
        waitFor(() -> heard.contains("stopped"));
        // The card is removed after the stop, and then time passes and the main looper is run, so
        // any late report would still be recorded before the final check.
        BluetoothReader.removeCard();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals("[connected, unreadable, removed, read 110101199001011234, stopped]", heard.toString());
    }
}
