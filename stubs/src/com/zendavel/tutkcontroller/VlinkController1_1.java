// Stands in for the cloud-link controller of the relay/sign-in service (com.zendavel.tutkcontroller):
// there is no cloud service here; only the site type the login screens set is kept.
package com.zendavel.tutkcontroller;

public class VlinkController1_1 {
	public static int mCloudServerSiteType = 0;
}
