package ObnoRix.Base;

/** Marks objects the memory manager may keep in a keyed cache instead of freeing them. */
public interface TElICachableObject
{
}
