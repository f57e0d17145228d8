package com.flyco.animation.SlideExit;

// Replacement for FlycoAnimation's SlideBottomExit: the dialog stand-in plays no animations.

public class SlideBottomExit {
}
