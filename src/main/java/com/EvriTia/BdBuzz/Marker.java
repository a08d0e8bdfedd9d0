package com.EvriTia.BdBuzz;

/** Marker interface */
public interface Marker{;}
