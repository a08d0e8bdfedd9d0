package com.EvriTia.BdBuzz.auth;

// marker type passed to LaunchPageClient's constructor
class ConstructorMarker
{
	
}
