// Stand-in for the "rival" video ad SDK, which no registry serves: the settings object its download
// manager is created with. Nothing in the app creates one (rival.download has no callers).
package lib.video.sdk.config;

public interface AdConfig {
}
