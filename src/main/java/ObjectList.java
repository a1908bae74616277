/**
 * Minimal list of Objects backed by a fixed array of 100 slots that never grows. Ints are boxed as
 * Integer on add, and remove finds the first equal element and shifts the rest down so elements
 * stay packed from index 0.
 */
public final class ObjectList
{
    private transient Object[] elementData;

    private int size;

    private int modCount;

    /**
     * Ignores its argument; the public constructor allocates the array itself.
     */
    private ObjectList(int param) {}

    public ObjectList() {
        this(100);
        elementData=new Object[100];
    }

    public final int size() {
        return size;
    }

    public final Object get(int index) {
        if (index>=size) throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
        return elementData[index];
    }

    public final boolean addInteger(int value) {
        modCount++;
        // There is no growth, so the 101st add throws ArrayIndexOutOfBoundsException after
        // modCount has already been incremented.
        elementData[size++]=new Integer(value);
        return true;
    }


    public final boolean remove(Object o) {
        for (int i = 0; i < size; i++) {
            // Uses o.equals, so a null argument throws NullPointerException, and only the first
            // match is removed.
            if (o.equals(elementData[i])) {
                modCount++;
                int numMoved=size-i-1;
                if (numMoved>0)
                    System.arraycopy(elementData, i+1, elementData, i,
                                     numMoved);
                elementData[--size]=null;
                return true;
            }
        }
        return false;
    }

    public final void clear() {
        modCount++;
        for (int i = 0; i < size; i++) {
            elementData[i]=null;
        }
        size=0;
    }

}
