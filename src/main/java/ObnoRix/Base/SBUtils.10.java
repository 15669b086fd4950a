package ObnoRix.Base;

import org.freepascal.rtl.system;

// Overloads of releaseArrays release several byte-array references at once,
// optionally zeroizing their contents first. Each reference is passed through
// a one-element holder so that releaseArray can replace it.
public final class SBUtils
{
    /**
     * Each argument is a holder whose slot 0 carries the array to release, and only slot 0 is read
     * or written. Arguments are handled strictly in order A1, A2, A3. A null holder or an empty
     * one throws when its slot 0 is read, and by then every earlier argument has already been
     * released.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, boolean Zeroize)
    {
        {
            // A fresh local holder is used rather than passing A1 itself, so releaseArray never
            // sees or changes any slot of the caller's holder beyond slot 0.
            byte[][] t1 = new byte[1][];
            // The holder is set up before slot 0 is assigned. The next line overwrites slot 0, so
            // this call cannot decide which array gets released.
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            // If this throws, A1[0] is not written back and A2 and A3 are left untouched. The
            // caller then still holds references in all three.
            SBUtils.releaseArray(t1, Zeroize);
            // The write-back is what the caller observes: A1[0] ends up with whatever releaseArray
            // left in the holder. Dropping this line would leave the caller's reference unchanged.
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            // If A2 is the same holder as A1, this reads the value already written back by the
            // block above, not the original array.
            t2[0] = A2[0];
            SBUtils.releaseArray(t2, Zeroize);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3, Zeroize);
            A3[0] = t3[0];
        }
    }

    /**
     * This overload takes no Zeroize flag and calls the one-argument releaseArray for every
     * holder. Whether contents are wiped is therefore decided by that overload, not here. The same
     * ordering and null rules as the three-argument form apply, in order A1 to A4.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            // This is the one-argument form. Switching to releaseArray(t1, Zeroize) would change
            // behavior for every caller of this overload.
            SBUtils.releaseArray(t1);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4);
            A4[0] = t4[0];
        }
    }

    /**
     * The same Zeroize value is applied to all four holders. Mixing wiped and unwiped arrays needs
     * separate calls. A failure at holder k leaves holders k to A4 unreleased.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, boolean Zeroize)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1, Zeroize);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2, Zeroize);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3, Zeroize);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4, Zeroize);
            A4[0] = t4[0];
        }
    }

    /**
     * Five holders, released one after another with the one-argument releaseArray. A null or
     * zero-length holder at position k stops the call after k-1 releases.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5);
            A5[0] = t5[0];
        }
    }

    /**
     * Five holders, all with the same Zeroize flag. Each is copied into its own holder, released,
     * then written back before the next one starts.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, boolean Zeroize)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1, Zeroize);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2, Zeroize);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3, Zeroize);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4, Zeroize);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5, Zeroize);
            A5[0] = t5[0];
        }
    }

    /**
     * Six holders, released one after another without a Zeroize argument. Passing the same holder
     * twice is allowed: the second pass releases whatever the first left in slot 0.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6);
            A6[0] = t6[0];
        }
    }

    /**
     * Six holders, all with the same Zeroize flag. There is no rollback: on an exception,
     * arguments already processed stay released.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6, boolean Zeroize)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1, Zeroize);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2, Zeroize);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3, Zeroize);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4, Zeroize);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5, Zeroize);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6, Zeroize);
            A6[0] = t6[0];
        }
    }

    /**
     * Seven holders, released one after another without a Zeroize argument. Every argument must be
     * non-null with at least one slot.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6, byte[][] A7)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6);
            A6[0] = t6[0];
        }
        {
            byte[][] t7 = new byte[1][];
            system.fpc_initialize_array_dynarr(t7, 0);
            t7[0] = A7[0];
            SBUtils.releaseArray(t7);
            A7[0] = t7[0];
        }
    }

    /**
     * Seven holders, all with the same Zeroize flag, processed A1 to A7 in that order.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6, byte[][] A7, boolean Zeroize)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1, Zeroize);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2, Zeroize);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3, Zeroize);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4, Zeroize);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5, Zeroize);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6, Zeroize);
            A6[0] = t6[0];
        }
        {
            byte[][] t7 = new byte[1][];
            system.fpc_initialize_array_dynarr(t7, 0);
            t7[0] = A7[0];
            SBUtils.releaseArray(t7, Zeroize);
            A7[0] = t7[0];
        }
    }

    /**
     * Eight holders, released one after another without a Zeroize argument. If two holders share
     * the same inner array, releaseArray is called on that array twice, once per holder.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6, byte[][] A7, byte[][] A8)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6);
            A6[0] = t6[0];
        }
        {
            byte[][] t7 = new byte[1][];
            system.fpc_initialize_array_dynarr(t7, 0);
            t7[0] = A7[0];
            SBUtils.releaseArray(t7);
            A7[0] = t7[0];
        }
        {
            byte[][] t8 = new byte[1][];
            system.fpc_initialize_array_dynarr(t8, 0);
            t8[0] = A8[0];
            SBUtils.releaseArray(t8);
            A8[0] = t8[0];
        }
    }

    /**
     * Eight holders, all with the same Zeroize flag. Each block works on its own local holder, so
     * a change to one block cannot affect the others.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6, byte[][] A7, byte[][] A8, boolean Zeroize)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1, Zeroize);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2, Zeroize);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3, Zeroize);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4, Zeroize);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5, Zeroize);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6, Zeroize);
            A6[0] = t6[0];
        }
        {
            byte[][] t7 = new byte[1][];
            system.fpc_initialize_array_dynarr(t7, 0);
            t7[0] = A7[0];
            SBUtils.releaseArray(t7, Zeroize);
            A7[0] = t7[0];
        }
        {
            byte[][] t8 = new byte[1][];
            system.fpc_initialize_array_dynarr(t8, 0);
            t8[0] = A8[0];
            SBUtils.releaseArray(t8, Zeroize);
            A8[0] = t8[0];
        }
    }

    /**
     * Nine holders, the largest no-flag form, released one after another. Releasing more arrays
     * takes another call, and those arrays are released after this call finishes.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6, byte[][] A7, byte[][] A8, byte[][] A9)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6);
            A6[0] = t6[0];
        }
        {
            byte[][] t7 = new byte[1][];
            system.fpc_initialize_array_dynarr(t7, 0);
            t7[0] = A7[0];
            SBUtils.releaseArray(t7);
            A7[0] = t7[0];
        }
        {
            byte[][] t8 = new byte[1][];
            system.fpc_initialize_array_dynarr(t8, 0);
            t8[0] = A8[0];
            SBUtils.releaseArray(t8);
            A8[0] = t8[0];
        }
        {
            byte[][] t9 = new byte[1][];
            system.fpc_initialize_array_dynarr(t9, 0);
            t9[0] = A9[0];
            SBUtils.releaseArray(t9);
            A9[0] = t9[0];
        }
    }

    /**
     * Nine holders, all with the same Zeroize flag. The overloads with and without the flag differ
     * only in which releaseArray overload they call. Ordering, write-back and failure behavior are
     * the same.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6, byte[][] A7, byte[][] A8, byte[][] A9, boolean Zeroize)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1, Zeroize);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2, Zeroize);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3, Zeroize);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4, Zeroize);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5, Zeroize);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6, Zeroize);
            A6[0] = t6[0];
        }
        {
            byte[][] t7 = new byte[1][];
            system.fpc_initialize_array_dynarr(t7, 0);
            t7[0] = A7[0];
            SBUtils.releaseArray(t7, Zeroize);
            A7[0] = t7[0];
        }
        {
            byte[][] t8 = new byte[1][];
            system.fpc_initialize_array_dynarr(t8, 0);
            t8[0] = A8[0];
            SBUtils.releaseArray(t8, Zeroize);
            A8[0] = t8[0];
        }
        {
            byte[][] t9 = new byte[1][];
            system.fpc_initialize_array_dynarr(t9, 0);
            t9[0] = A9[0];
            SBUtils.releaseArray(t9, Zeroize);
            // Only A9's write-back is left at this point. An exception in the call above leaves
            // A9[0] at its original value, while A1 to A8 have already been released.
            A9[0] = t9[0];
        }
    }
}
