/*
 * Position subtype that also holds an array of result positions.
 */
package masterkey.sokoball.SolucionadorV3;

class PositionParent extends Position {
    Position [] results;
}
