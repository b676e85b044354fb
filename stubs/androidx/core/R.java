// Stand-in for androidx.core's generated R class: the outer class of the first commit's
// androidx.core R$id and R$dimen, which javac wants once androidx.core is on the classpath.
package androidx.core;

public final class R {
}
