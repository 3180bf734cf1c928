/*
 * Holds one piece of a split send; getSegmentSize and getPayloadSize pick a size value by its
 * first and last flags.
 */
package app.bluetooth;

public class PacketChunk {
    public boolean first;
    public boolean last;
    public byte[] data;
    public int firstSize;
    public int regularSize;
    public int lastSize;
    public int regularTailSize;
    public int sequenceId;

    public static int sequence = 0;
    /**
     * Returns 1 through 100001 in turn, then wraps back to 1.
     */
    public static int nextSequence(){
        if(sequence > 100000){
            sequence = 0;
        }
        return ++sequence;
    }

    public int getSegmentSize(){
        if(first){
            return firstSize;
        }
        return regularSize;
    }

    public int getPayloadSize(){
        if(last){
            return lastSize;
        }
        return regularTailSize;
    }

}
