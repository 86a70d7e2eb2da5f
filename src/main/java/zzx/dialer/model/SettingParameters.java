/*
 * Holds one set of call and media settings as plain values, from the codec string and echo and
 * rate flags to transport, network flags and volume strings. The accessors copy values in and out
 * with no checks. Every field except audio_codecs is also public, so callers can skip the setters.
 */
package zzx.dialer.model;

public class SettingParameters {
	/**
	 * This is the only private field, so it can be reached only through its getter and setter.
	 */
	private String audio_codecs;

	public String getAudio_codecs() {
		return audio_codecs;
	}

	public void setAudio_codecs(String audio_codecs) {
		this.audio_codecs = audio_codecs;
	}

	public boolean isEcho_cancellation() {
		return echo_cancellation;
	}

	public void setEcho_cancellation(boolean echo_cancellation) {
		this.echo_cancellation = echo_cancellation;
	}

	public boolean isEcho_canceller_calibration() {
		return echo_canceller_calibration;
	}

	public void setEcho_canceller_calibration(boolean echo_canceller_calibration) {
		this.echo_canceller_calibration = echo_canceller_calibration;
	}

	public boolean isAdaptive_rate_control() {
		return adaptive_rate_control;
	}

	public void setAdaptive_rate_control(boolean adaptive_rate_control) {
		this.adaptive_rate_control = adaptive_rate_control;
	}

	public int getCodec_bitrate_limit() {
		return codec_bitrate_limit;
	}

	/**
	 * There is no range check, so zero or negative limits are stored as given.
	 */
	public void setCodec_bitrate_limit(int codec_bitrate_limit) {
		this.codec_bitrate_limit = codec_bitrate_limit;
	}

	public String getTransport() {
		return transport;
	}

	public void setTransport(String transport) {
		this.transport = transport;
	}

	public boolean isStun_server() {
		return stun_server;
	}

	public void setStun_server(boolean stun_server) {
		this.stun_server = stun_server;
	}

	public boolean isIpv6() {
		return ipv6;
	}

	public void setIpv6(boolean ipv6) {
		this.ipv6 = ipv6;
	}

	public String getMic_volume() {
		return mic_volume;
	}

	/**
	 * Volumes are kept as text, so any string, including null, is accepted unchanged.
	 */
	public void setMic_volume(String mic_volume) {
		this.mic_volume = mic_volume;
	}

	public String getReceiver_volume() {
		return receiver_volume;
	}

	public void setReceiver_volume(String receiver_volume) {
		this.receiver_volume = receiver_volume;
	}

	/**
	 * Setters and direct writes share these fields, which hold false, 0 or null until set.
	 */
	public boolean echo_cancellation;
	public boolean echo_canceller_calibration;
	public boolean adaptive_rate_control;
	public int codec_bitrate_limit;
	public String transport;
	public boolean stun_server;
	public boolean ipv6;
	public String mic_volume;
	public String receiver_volume;
}
