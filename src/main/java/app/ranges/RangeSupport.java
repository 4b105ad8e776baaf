package app.ranges;

abstract class RangeSupport {
}
