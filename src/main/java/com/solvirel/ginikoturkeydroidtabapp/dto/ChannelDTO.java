/*
 * One channel from the server's channel list: its id and name as received, and a favourite flag
 * that UserSessionManager sets only after the server accepts a change.
 */
package com.solvirel.ginikoturkeydroidtabapp.dto;

public class ChannelDTO {

	private String id;
	private String name;
	private boolean favorite;

	public ChannelDTO(String id, String name, boolean favorite) {
		this.id = id;
		this.name = name;
		this.favorite = favorite;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
