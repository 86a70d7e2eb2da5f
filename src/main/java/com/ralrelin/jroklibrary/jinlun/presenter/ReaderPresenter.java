package com.ralrelin.jroklibrary.jinlun.presenter;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.ralrelin.jroklibrary.jinlun.model.DeviceParamBean;
import com.ralrelin.jroklibrary.jinlun.model.ReportReadIDCardEvent;
import com.ralrelin.jroklibrary.jinlun.view.IReaderView;
import com.routon.plsy.reader.sdk.blt.BluetoothReader;
import com.routon.plsy.reader.sdk.common.Info;

/**
 * Opens the Bluetooth reader that DeviceParamBean's user_obj names and polls it for ID cards on a
 * worker thread. Every IReaderView callback runs on the main thread; once stopped, results of the
 * old worker are dropped.
 */
public class ReaderPresenter {
    private static final long POLL_INTERVAL_MS = 200;

    private final IReaderView mView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile ReadThread mReadThread;

    public ReaderPresenter(IReaderView view) {
        mView = view;
    }

    /**
     * Stops a reading already going on, then opens the reader and reads until stopReadcard.
     */
    public synchronized void startReadcard(DeviceParamBean paramBean) {
        stopReadcard();
        mReadThread = new ReadThread(paramBean);
        mReadThread.start();
    }

    /**
     * Ends the reading: the worker closes the reader, and the view hears onReaderStopped.
     */
    public synchronized void stopReadcard() {
        ReadThread thread = mReadThread;
        if (thread == null) {
            return;
        }
        mReadThread = null;
        thread.interrupt();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mView.onReaderStopped();
            }
        });
    }

    private class ReadThread extends Thread {
        private final DeviceParamBean params;

        ReadThread(DeviceParamBean params) {
            this.params = params;
        }

        @Override
        public void run() {
            BluetoothReader reader = new BluetoothReader();
            Object device = params.getUser_obj();
            final int ret = reader.open(device instanceof BluetoothDevice ? ((BluetoothDevice) device).getAddress() : null);
            report(new Runnable() {
                @Override
                public void run() {
                    mView.onGotStartReadcardResult(ret, ret >= 0);
                }
            });
            if (ret < 0) {
                return;
            }
            // A card is reported once while it stays on the reader, and its removal once.
            boolean cardOn = false;
            try {
                while (mReadThread == this) {
                    // A poll waits before it looks, so a restarted reading comes at this pace.
                    Thread.sleep(POLL_INTERVAL_MS);
                    if (params.isRead_b()) {
                        final Info.IDCardInfo info = new Info.IDCardInfo();
                        final int readRet = reader.readIDCard(info);
                        if (readRet == BluetoothReader.ERR_NO_CARD) {
                            if (cardOn) {
                                cardOn = false;
                                report(new Runnable() {
                                    @Override
                                    public void run() {
                                        mView.onCardRemoved();
                                    }
                                });
                            }
                        } else if (!cardOn) {
                            cardOn = true;
                            report(new Runnable() {
                                @Override
                                public void run() {
                                    if (readRet == BluetoothReader.OK) {
                                        mView.onReadIDCardSuccessed(new ReportReadIDCardEvent(info));
                                    } else {
                                        mView.onReadIDCardFailed();
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (InterruptedException e) {
                // stopReadcard ends the reading.
            } finally {
                reader.close();
            }
        }

        /**
         * Runs the callback on the main thread while this worker is still the presenter's.
         */
        private void report(final Runnable callback) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mReadThread == ReadThread.this) {
                        callback.run();
                    }
                }
            });
        }
    }
}
