/*
 * Holds one sports match as Gson parses it, and is serializable for passing between screens.
 * Scores are Integer and null when missing; team names, layouts, logos, stage, status, airing and
 * datetime stay raw strings.
 */
package com.evdetix.tego.androidtv.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding or removing a field changes the derived one and
 * breaks reading instances serialized with the old shape.
 */
public class Sports implements Serializable {
    @SerializedName("datetime")
    @Expose
    public String datetime;

    @SerializedName("match_group")
    @Expose
    public String matchGroup;

    @SerializedName("match_id")
    @Expose
    public String matchId;

    @SerializedName("match_location")
    @Expose
    public String matchLocation;

    @SerializedName("match_poster")
    @Expose
    public String matchPoster;

    @SerializedName("match_stadium")
    @Expose
    public String matchStadium;

    @SerializedName("match_stage")
    @Expose
    public String matchStage;

    @SerializedName("match_status")
    @Expose
    public String matchStatus;

    /**
     * The JSON key is spelled match_steraming_url and the field matches that spelling; renaming
     * one side without the other leaves the URL null after parsing.
     */
    @SerializedName("match_steraming_url")
    @Expose
    public String matchSteramingUrl;

    @SerializedName("match_team_a")
    @Expose
    public String matchTeamA;

    @SerializedName("match_team_a_layout")
    @Expose
    public String matchTeamALayout;

    @SerializedName("match_team_a_logo")
    @Expose
    public String matchTeamALogo;

    @SerializedName("match_team_b")
    @Expose
    public String matchTeamB;

    @SerializedName("match_team_b_layout")
    @Expose
    public String matchTeamBLayout;

    @SerializedName("match_team_b_logo")
    @Expose
    public String matchTeamBLogo;

    @SerializedName("mid_roll")
    @Expose
    public String midRoll;

    @SerializedName("pre_roll")
    @Expose
    public String preRoll;

    @SerializedName("match_goals_team_a")
    @Expose
    public Integer matchGoalsTeamA;

    @SerializedName("match_goals_team_b")
    @Expose
    public Integer matchGoalsTeamB;

    @SerializedName("match_airing")
    @Expose
    public String matchAiring;


}
