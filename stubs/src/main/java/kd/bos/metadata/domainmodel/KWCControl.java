// Stand-in for the host's kd.bos.metadata.domainmodel.KWCControl: marks the element of a KWC component control.
package kd.bos.metadata.domainmodel;

public interface KWCControl {
}
