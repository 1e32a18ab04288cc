package ads

/**
 * The point after a user's action on the anime screen where the app may put an ad. That screen's
 * only ad is the rewarded one it shows itself before creating a picture, so the gate lets every
 * action through and shows nothing.
 */
object AdGate {
    fun check() {
    }
}
