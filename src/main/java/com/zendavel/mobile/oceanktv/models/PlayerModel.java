/*
 * A Gson-mapped player response that keeps only the "state" string and the "current_song" object.
 */
package com.zendavel.mobile.oceanktv.models;

import com.google.gson.annotations.SerializedName;

public class PlayerModel {

    /**
     * PlayerCurrentStateModel reads this same key as a SongsModel, while here it is read into
     * PlayerStateModel.
     */
    @SerializedName("current_song")
    private PlayerStateModel playerStateModels;

    @SerializedName("state")
    private String playerState;

    public PlayerStateModel getPlayerStateModels() {
        return playerStateModels;
    }

    public void setPlayerStateModels(PlayerStateModel playerStateModels) {
        this.playerStateModels = playerStateModels;
    }

    public String getPlayerState() {
        return playerState;
    }

    public void setPlayerState(String playerState) {
        this.playerState = playerState;
    }
}
