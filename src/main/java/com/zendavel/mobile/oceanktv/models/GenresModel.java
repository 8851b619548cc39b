package com.zendavel.mobile.oceanktv.models;

/**
 * A song type or singer type of the song book (JSON "id", "name").
 */
public class GenresModel extends ArtistParseModel {
}
