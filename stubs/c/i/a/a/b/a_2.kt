// Stand-in for a minified library enum (c.i.a.a.b.a_2) that the first commit switches on and no registry here serves: the camera's self-timer choices.
package c.i.a.a.b

/**
 * Self-timer of the camera: the shot is taken this many seconds after the shutter is pressed.
 */
enum class a_2(val seconds: Int) {
    S3(3),
    S10(10)
}
