/*
 * Wraps a list of version records, stored and returned as given, which may be null.
 */
package app.welvetor.net;

import java.util.List;

public class AppVersionModel$AppVersions {
	private List<AppVersionModel$AppVersion> appVersions;

	public List<AppVersionModel$AppVersion> getAppVersions() {
		return appVersions;
	}

	public void setAppVersions(List<AppVersionModel$AppVersion> appVersions) {
		this.appVersions = appVersions;
	}
}
