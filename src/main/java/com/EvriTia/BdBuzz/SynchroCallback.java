package com.EvriTia.BdBuzz;

// Marqueur pour le proprietaire d'un SynchroDialog
public interface SynchroCallback
{
}
