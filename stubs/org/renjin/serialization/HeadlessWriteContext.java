// Stand-in for Renjin, which no registry here serves: the context RDataWriter takes, of which
// writing a data.frame needs nothing.
package org.renjin.serialization;

public final class HeadlessWriteContext {
    public static final HeadlessWriteContext INSTANCE = new HeadlessWriteContext();

    private HeadlessWriteContext() {
    }
}
