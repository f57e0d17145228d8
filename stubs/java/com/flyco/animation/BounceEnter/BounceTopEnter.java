package com.flyco.animation.BounceEnter;

// Replacement for FlycoAnimation's BounceTopEnter: the dialog stand-in plays no animations.

public class BounceTopEnter {
}
