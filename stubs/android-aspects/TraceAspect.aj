/*
 * Stand-in for the aspects of com.quatato.android:android-aspects:1.0.0, which can't be had here.
 * The build (pom.xml, maven-antrun-plugin) compiles it with ajc into
 * target/android-aspects/android-aspects-1.0.0.jar: one before-advice that prints each method
 * execution of the woven classes.
 */
public aspect TraceAspect {
    before(): execution(* *(..)) && !within(TraceAspect) {
        System.out.println("android-aspects stand-in: before " + thisJoinPoint);
    }
}
