package com.zendavel.mobile.oceanktv.models;

/**
 * A stream's "disposition" object of the streams reply; the app reads none of its flags.
 */
public class DispositionModel {
}
