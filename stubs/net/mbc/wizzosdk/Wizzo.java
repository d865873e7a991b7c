// Stand-in for the Wizzo SDK's entry point: it keeps the campaign it is given.
package net.mbc.wizzosdk;

public class Wizzo {

	private static Wizzo instance = null;

	public String campaign = null;

	public static synchronized Wizzo getInstance() {
		if (instance == null) {
			instance = new Wizzo();
		}
		return instance;
	}

	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}
}
