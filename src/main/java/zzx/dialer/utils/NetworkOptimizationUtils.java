/*
 * Fetches settings for this device from a configuration web service and applies them to the app
 * preferences and the running SIP core. The request names the default account's identity display
 * name and a device id. The reply is parsed with Gson into SettingParameters inside the callback,
 * which then sets the audio preferences, rewrites the default proxy's transport, sets IPv6 and the
 * route or STUN, turns dark mode off and picks the enabled audio codecs. A toast on the main
 * thread reports whether settings were found.
 */
package zzx.dialer.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.linphone.core.Address;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.NatPolicy;
import org.linphone.core.PayloadType;
import org.linphone.core.ProxyConfig;
import org.linphone.core.TransportType;
import org.linphone.core.tools.Log;

import zzx.dialer.CoreManager;
import zzx.dialer.model.SettingParameters;
import zzx.dialer.okhttp.NetClient;
import zzx.dialer.settings.LinphonePreferences;

/**
 * Used through its static method, so callers need no instance.
 */
public class NetworkOptimizationUtils {

    private Core mCore;

    /*
     **一键优化 网络
     */
    public static void NetworkOneClickOptimization(Context context) {
        // Both are read on the calling thread before the request. A default account must exist,
        // because its identity address supplies the Extension value.
        LinphonePreferences mPrefs = LinphonePreferences.instance();
        ProxyConfig mProxyConfig = CoreManager.getCore().getDefaultProxyConfig();

        // Sent as DeviceID so the server can return settings for this particular device.
        String DeviceID = DeviceIDUtils.getUniqueId(context);
        // Extension is the display name of the default account's identity address, so a display
        // name of 1001 gives Extension=1001.
        String URL = "https://config.example/appsdk/AppSDK/GetAppConfigure?Extension="
                + LinphoneUtils.getAddressDisplayName(mProxyConfig.getIdentityAddress())
                + "&DeviceID=" + DeviceID;
        // Nothing is applied here; every setting is changed later, in onResponse.
        NetClient.getNetClient().callNet(URL, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error status carries no settings.
                if (response != null && response.isSuccessful()) {
                    // string() reads the whole body. Gson returns null for an empty body, which
                    // leads to the "not found" toast below.
                    SettingParameters parameters = new Gson().fromJson(response.body().string(), SettingParameters.class);

                    if (parameters != null) {

                        // mPrefs is captured from the enclosing method, so these writes go to the
                        // same preferences instance read before the request.
                        mPrefs.enableAdaptiveRateControl(parameters.adaptive_rate_control);

                        // Gains arrive as strings in dB and are parsed, e.g. "3.5" becomes 3.5f. A
                        // missing or unreadable gain is left as it is.
                        try {
                            mPrefs.setMicGainDb(Float.parseFloat(parameters.mic_volume));
                        } catch (NumberFormatException | NullPointerException e) {
                            Log.e(e);
                        }
                        try {
                            mPrefs.setPlaybackGainDb(Float.parseFloat(parameters.getReceiver_volume()));
                        } catch (NumberFormatException | NullPointerException e) {
                            Log.e(e);
                        }
                        mPrefs.setCodecBitrateLimit(parameters.codec_bitrate_limit);
                        mPrefs.setEchoCancellation(parameters.echo_cancellation);

                        Core core = CoreManager.getCore();
                        if (core != null) {
                            // Edits the default account, the one read earlier.
                            ProxyConfig proxyConfig = core.getDefaultProxyConfig();
                            if (proxyConfig != null) {
                                // Changes to the proxy config belong between edit() and done(), so
                                // the new server address is written inside this pair.
                                proxyConfig.edit();

                                String addr = proxyConfig.getServerAddr();
                                // If the server address cannot be parsed, the result is null and
                                // the transport is left untouched, but done() still runs.
                                Address proxyAddr = Factory.instance().createAddress(addr);
                                if (proxyAddr != null) {
                                    try {
                                        String transport = parameters.transport == null ? "" : parameters.transport;
                                        // Any value other than udp, tcp or tls, or none, keeps the
                                        // address's current transport, but the address is still
                                        // written back.
                                        switch (transport) {
                                            case "udp":
                                                proxyAddr.setTransport(TransportType.fromInt(0));
                                                break;
                                            case "tcp":
                                                proxyAddr.setTransport(TransportType.fromInt(1));
                                                break;
                                            case "tls":
                                                proxyAddr.setTransport(TransportType.fromInt(2));
                                                break;
                                            default:
                                                break;
                                        }
                                        // asString() turns the address, with any new transport,
                                        // back into the text form that setServerAddr stores.
                                        proxyConfig.setServerAddr(proxyAddr.asString());
                                    } catch (NumberFormatException nfe) {
                                        Log.e(nfe);
                                    }
                                }
                                // Commits what edit began.
                                proxyConfig.done();
                            } else {
                                Log.e("[Account Settings] No proxy config !");
                            }
                        }

                        // Applied whether or not a core and proxy config were found above.
                        mPrefs.useIpv6(parameters.ipv6);

                        //穿越网络方式
                        ProxyConfig mProxyConfig = core.getDefaultProxyConfig();

                        // With STUN off the route is cleared; otherwise STUN is switched on in the
                        // core's NAT policy and the route stays as it is.
                        if (parameters.stun_server == false) {
                            // An empty string clears any route set on the default account.
                            mProxyConfig.setRoute("");
                        } else {
                            // The core's existing NAT policy is reused if there is one; otherwise
                            // a new one is created.
                            NatPolicy natPolicy = core.getNatPolicy();
                            if (natPolicy == null) {
                                natPolicy = core.createNatPolicy();
                            }
                            natPolicy.enableStun(true);
                            // Setting the policy back on the core is what makes the STUN change
                            // take effect.
                            core.setNatPolicy(natPolicy);
                        }

                        //关闭 暗黑主题
                        mPrefs.enableDarkMode(false);


                        //保存codes
                        Core c = CoreManager.getCore();
                        // The list is one string, and each codec's MIME type is searched for
                        // inside it.
                        String audio_codecs = parameters.getAudio_codecs();
                        // Without a codec list the codecs are left as they are.
                        if (audio_codecs != null) {
                            for (PayloadType pt : c.getAudioPayloadTypes()) {
                                // Matching is a case-sensitive substring test. For example,
                                // "opus,PCMU" enables opus and PCMU and disables every other audio
                                // codec.
                                if (audio_codecs.indexOf(pt.getMimeType()) != -1) {
                                    pt.enable(true);
                                } else {
                                    pt.enable(false);
                                }
                                //强制设置 g729编码
                                if ((pt.getMimeType()).equals("G729")) {
                                    pt.enable(true);
                                }

                            }
                        }

                        // onResponse runs on an OkHttp worker thread, which has no Looper, and
                        // Toast needs one, so the toast is shown on the main thread and this
                        // thread goes back to its pool.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Reached only after a non-null set of parameters has been
                                // applied.
                                Toast.makeText(context, "已配置从网络上获取到该设备的设置参数配置!", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        // Reached when the body parsed to null, so no settings were changed.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "未找到从网络上获取该设备的设置参数配置!", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        });
    }
}
