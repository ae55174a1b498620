/*
 * Part of the stand-in server (stubs/): the interfaces of the forum module.
 */
package standin;

class Forum {

    static void register() {
    }
}
