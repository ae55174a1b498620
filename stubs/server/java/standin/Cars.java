/*
 * Part of the stand-in server (stubs/): the interfaces of the cars module.
 */
package standin;

class Cars {

    static void register() {
    }
}
