/*
 * Part of the stand-in server (stubs/): the interfaces of the galleries module.
 */
package standin;

class Galleries {

    static void register() {
    }
}
